/*
 * Holds an index entry and the scan entry paired with it for one change, as given and unchecked;
 * accept hands the pair to the visitor's ModifiedChangeEvent overload.
 */
package com.jalvelio.change;

import com.jalvelio.index.IndexEntry;
import com.jalvelio.scan.ScanEntry;

public class ModifiedChangeEvent implements ChangeEvent {
    private final IndexEntry indexEntry;
    private final ScanEntry scanEntry;

    public ModifiedChangeEvent(IndexEntry indexEntry, ScanEntry scanEntry) {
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
        // The static type of this picks the ModifiedChangeEvent overload, so a visitor learns the
        // kind without instanceof.
        visitor.visit(this);
    }
}
