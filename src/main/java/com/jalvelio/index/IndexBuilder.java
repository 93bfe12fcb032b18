/*
 * Collects index entries in any order and builds a VolumeIndex with them sorted by TreePath, which
 * is the order VolumeIndex keeps.
 */
package com.jalvelio.index;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IndexBuilder {
    private static final Comparator<IndexEntry> ByPath = new Comparator<IndexEntry>() {
        @Override
        public int compare(IndexEntry o1, IndexEntry o2) {
            return o1.getPath().compareTo(o2.getPath());
        }
    };

    private final List<IndexEntry> entries = Lists.newArrayList();

    public void addEntry(IndexEntry entry) {
        entries.add(entry);
    }

    public VolumeIndex build() {
        // Sorting a copy leaves the collected list untouched, so build can be called again after
        // more additions; the sort is stable, so entries with equal paths keep the order they were
        // added in.
        final List<IndexEntry> sorted = Lists.newArrayList(entries);
        Collections.sort(sorted, ByPath);
        return new VolumeIndex(sorted);
    }
}
