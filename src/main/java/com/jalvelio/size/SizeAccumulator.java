/*
 * Keeps running totals for one sizing run as entries are reported one by one: counts of nodes,
 * items, links and errors, the summed item size, the last path touched, and optionally a bounded
 * set of the largest items. Junctions, mounts and parent paths all add to the node total.
 * toProgress gives a snapshot for progress reporting, and toResult gives the final totals with the
 * largest items sorted.
 */
package com.jalvelio.size;

import com.jalvelio.ProgressAccumulator;
import com.jalvelio.ScanErrorLogger;
import com.jalvelio.common.TreePath;
import com.jalvelio.scan.ScanError;
import com.jalvelio.scan.ScanItem;
import com.jalvelio.scan.ScanJunction;
import com.jalvelio.scan.ScanMount;
import com.jalvelio.scan.ScanNode;
import com.jalvelio.scan.ScanSymLink;
import com.google.common.base.Preconditions;
import com.google.common.collect.MinMaxPriorityQueue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

class SizeAccumulator implements ProgressAccumulator<SizeProgress,SizeResult> {
    /**
     * Null when no largest items are wanted. With a maximum size set, Guava evicts the greatest
     * element under LargestToSmallest, which is the smallest item, so with a limit of 2 and sizes
     * 5, 9, 3 the queue keeps 9 and 5.
     */
    private final MinMaxPriorityQueue<ScanItem> largestItems;
    private final ScanErrorLogger scanErrorLogger;
    /**
     * Most recent path reported, used as the current path in progress snapshots; null until
     * something is added.
     */
    private TreePath lastPath;
    private long nodeCount;
    private long itemCount;
    private long linkCount;
    private long errorCount;
    private long totalSize;

    /**
     * Arguments are swapped so larger sizes sort first: sizes 10 and 3 compare as Long.compare(3,
     * 10), which is negative, putting 10 first.
     */
    static final Comparator<ScanItem> LargestToSmallest = new Comparator<ScanItem>() {
        @Override
        public int compare(final ScanItem o1, final ScanItem o2) {
            return Long.compare(o2.getSize(), o1.getSize());
        }
    };

    public SizeAccumulator(int largestItemCount) {
        this(largestItemCount, null);
    }

    public SizeAccumulator(int largestItemCount, ScanErrorLogger scanErrorLogger) {
        Preconditions.checkArgument(largestItemCount >= 0, "largestItemCount must be non-negative");
        largestItems = (largestItemCount == 0) ? null : MinMaxPriorityQueue
                .orderedBy(LargestToSmallest)
                .maximumSize(largestItemCount)
                .expectedSize(largestItemCount)
                .create();
        this.scanErrorLogger = scanErrorLogger;
    }

    public void addItem(ScanItem item) {
        lastPath = item.getPath();
        itemCount++;
        totalSize += item.getSize();
        if (largestItems != null) {
            largestItems.add(item);
        }
    }

    public void addParentNode(TreePath path) {
        lastPath = path;
        nodeCount++;
    }

    public void addNode(ScanNode node) {
        lastPath = node.getPath();
        nodeCount++;
    }

    public void addJunction(ScanJunction scanJunction) {
        lastPath = scanJunction.getPath();
        nodeCount++;
    }

    public void addMount(ScanMount scanMount) {
        lastPath = scanMount.getPath();
        nodeCount++;
    }

    public void addLink(ScanSymLink link) {
        lastPath = link.getPath();
        linkCount++;
    }

    public void addError(ScanError scanError) {
        lastPath = scanError.getPath();
        errorCount++;
        if (scanErrorLogger != null) {
            scanErrorLogger.handle(scanError);
        }
    }

    @SuppressWarnings("unchecked")
    private Iterable<ScanItem> getSortedItems() {
        if (largestItems == null) {
            return Collections.emptyList();
        } else {
            // The queue's iteration order is not sorted, so a copy is sorted largest first before
            // being returned.
            ScanItem[] items = largestItems.toArray(new ScanItem[largestItems.size()]);
            //noinspection unchecked
            Arrays.sort(items, largestItems.comparator());
            return Arrays.asList(items);
        }
    }

    @Override
    public SizeResult toResult() {
        return new SizeResult(nodeCount, itemCount, linkCount, errorCount, totalSize, getSortedItems());
    }

    @Override
    public SizeProgress toProgress() {
        return new SizeProgress(lastPath, nodeCount, itemCount, linkCount, errorCount, totalSize);
    }
}
