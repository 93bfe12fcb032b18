/*
 * A TreePathChildrenIterable over one fixed entry; each call to iterator starts a new iterator
 * that yields that entry once and then ends.
 */
package com.jalvelio.disk;

import com.jalvelio.scan.ScanEntry;
import com.google.common.collect.Iterators;

import java.util.Iterator;

public class SingleEntryTreePathChildrenIterable implements TreePathChildrenIterable {
    private final ScanEntry entry;

    public SingleEntryTreePathChildrenIterable(ScanEntry entry) {
        this.entry = entry;
    }

    @Override
    public Iterator<ScanEntry> iterator() {
        return Iterators.singletonIterator(entry);
    }

    /**
     * Holds nothing open.
     */
    @Override
    public void close() {
    }
}
