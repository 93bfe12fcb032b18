/*
 * Holds an index entry and a scan entry just as ModifiedChangeEvent does, but accept routes it to
 * the UnmodifiedChangeEvent overload, so visitors tell the two apart by type alone.
 */
package com.jalvelio.change;

import com.jalvelio.index.IndexEntry;
import com.jalvelio.scan.ScanEntry;

public class UnmodifiedChangeEvent implements ChangeEvent {
    private final IndexEntry indexEntry;
    private final ScanEntry scanEntry;

    public UnmodifiedChangeEvent(IndexEntry indexEntry, ScanEntry scanEntry) {
        this.indexEntry = indexEntry;
        this.scanEntry = scanEntry;
    }

    public IndexEntry getIndexEntry() {
        return indexEntry;
    }

    public ScanEntry getScanEntry() {
        return scanEntry;
    }

    @Override
    public void accept(ChangeEventVisitor visitor) {
        visitor.visit(this);
    }
}
