/*
 * Immutable snapshot of a size calculation's running totals plus the path being worked on, for
 * progress reporting.
 */
package com.jalvelio.size;

import com.jalvelio.common.TreePath;

public class SizeProgress {
    /**
     * Starting value with no current path and all totals zero.
     */
    public static final SizeProgress EMPTY = new SizeProgress(null, 0L, 0L, 0L, 0L, 0L);
    private final TreePath currentPath;
    private final long nodeCount;
    private final long itemCount;
    private final long linkCount;
    private final long errorCount;
    private final long totalSize;

    public SizeProgress(TreePath currentPath,
                        long nodeCount,
                        long itemCount,
                        long linkCount,
                        long errorCount,
                        long totalSize) {
        this.currentPath = currentPath;
        this.nodeCount = nodeCount;
        this.itemCount = itemCount;
        this.linkCount = linkCount;
        this.errorCount = errorCount;
        this.totalSize = totalSize;
    }

    public TreePath getCurrentPath() {
        return currentPath;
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
     * Sums each count and the total size field by field but keeps this snapshot's current path,
     * ignoring the other's; for example, item counts 4 and 6 give 10, reported with this path.
     */
    public SizeProgress add(SizeProgress other) {
        return new SizeProgress(currentPath,
                nodeCount + other.nodeCount,
                itemCount + other.itemCount,
                linkCount + other.linkCount,
                errorCount + other.errorCount,
                totalSize + other.totalSize);
    }

}
