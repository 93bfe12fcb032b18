/*
 * A change event that carries only a scan entry and no index entry; accept routes it to the
 * visitor's NewChangeEvent overload.
 */
package com.jalvelio.change;

import com.jalvelio.scan.ScanEntry;

public class NewChangeEvent implements ChangeEvent {
    private final ScanEntry scanEntry;

    public NewChangeEvent(ScanEntry scanEntry) {
        this.scanEntry = scanEntry;
    }

    public ScanEntry getScanEntry() {
        return scanEntry;
    }

    @Override
    public void accept(ChangeEventVisitor visitor) {
        visitor.visit(this);
    }
}
