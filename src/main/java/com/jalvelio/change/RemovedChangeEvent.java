/*
 * A change event that carries only an index entry and no scan entry; accept routes it to the
 * visitor's RemovedChangeEvent overload.
 */
package com.jalvelio.change;

import com.jalvelio.index.IndexEntry;

public class RemovedChangeEvent implements ChangeEvent {
    private final IndexEntry indexEntry;

    public RemovedChangeEvent(IndexEntry indexEntry) {
        this.indexEntry = indexEntry;
    }

    public IndexEntry getIndexEntry() {
        return indexEntry;
    }

    @Override
    public void accept(ChangeEventVisitor visitor) {
        visitor.visit(this);
    }
}
