/*
 * Immutable final totals of a size calculation together with its largest items, which
 * SizeAccumulator supplies already sorted largest first. Results from separate parts of a run are
 * combined with add.
 */
package com.jalvelio.size;

import com.jalvelio.scan.ScanItem;
import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.Collections;

public class SizeResult {
    /**
     * Zero totals with no largest items, usable as the starting value for add.
     */
    public static final SizeResult EMPTY = new SizeResult(0L, 0L, 0L, 0L, 0L, Collections.emptyList());
    private final long nodeCount;
    private final long itemCount;
    private final long linkCount;
    private final long errorCount;
    private final long totalSize;
    private final Iterable<ScanItem> largestItems;

    public SizeResult(long nodeCount,
                      long itemCount,
                      long linkCount,
                      long errorCount,
                      long totalSize,
                      Iterable<ScanItem> largestItems) {
        this.nodeCount = nodeCount;
        this.itemCount = itemCount;
        this.linkCount = linkCount;
        this.errorCount = errorCount;
        this.totalSize = totalSize;
        this.largestItems = largestItems;
    }

    public long getNodeCount() {
        return nodeCount;
    }

    public long getItemCount() {
        return itemCount;
    }

    public long getLinkCount() {
        return linkCount;
    }

    public long getErrorCount() {
        return errorCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Callers get a read-only view; removal through the returned iterator is not supported.
     */
    public Iterable<ScanItem> getLargestItems() {
        return Iterables.unmodifiableIterable(largestItems);
    }

    /**
     * Adds the totals field by field and lazily merges both largest-item lists, which must each
     * already be sorted largest first, keeping the first largestItemCount. For example, [9, 5] and
     * [7, 2] with a limit of 3 yield 9, 7, 5.
     */
    public SizeResult add(SizeResult other, int largestItemCount) {
        return new SizeResult(
                nodeCount + other.getNodeCount(),
                itemCount + other.getItemCount(),
                linkCount + other.getLinkCount(),
                errorCount + other.getErrorCount(),
                totalSize + other.getTotalSize(),
                Iterables.limit(
                        Iterables.mergeSorted(
                                Arrays.asList(largestItems, other.largestItems),
                                SizeAccumulator.LargestToSmallest
                        ), largestItemCount)
                );

    }
}
