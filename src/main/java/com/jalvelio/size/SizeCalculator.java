/*
 * Runs a size calculation over the selected entries by plugging size-specific parts into
 * AbstractScanCalculator. These parts are a fresh SizeAccumulator that logs scan errors, a
 * CalculateMountPointInclusionRootSize visitor bound to a given mount point, and a merge of
 * per-volume results that keeps only the configured number of largest items. calculate then logs
 * the combined totals.
 */
package com.jalvelio.size;

import com.jalvelio.AbstractScanCalculator;
import com.jalvelio.ProgressTracker;
import com.jalvelio.ScanErrorLogger;
import com.jalvelio.check.VolumeCheck;
import com.jalvelio.common.TreePath;
import com.jalvelio.disk.StorageSystem;
import com.jalvelio.disk.TreeEntrySystem;
import com.jalvelio.selection.InclusionEntryVisitor;
import com.jalvelio.selection.SelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SizeCalculator extends AbstractScanCalculator<SizeProgress, SizeResult, SizeAccumulator> {
    private static final Logger log = LoggerFactory.getLogger(SizeCalculator.class);
    /**
     * Cap on largest items, applied in each accumulator and again when merging results, so the
     * merged list never grows past it.
     */
    private final int largestItemCount;
    private ProgressTracker<SizeProgress> tracker;

    public SizeCalculator(SelectionModel selectionModel,
                          StorageSystem storageSystem,
                          VolumeCheck volumeChecks,
                          int largestItemCount) {
        // Without an explicit limit, Integer.MAX_VALUE is passed as the maximum concurrent scan
        // count.
        this(selectionModel, storageSystem, volumeChecks, largestItemCount, Integer.MAX_VALUE);
    }

    public SizeCalculator(SelectionModel selectionModel,
                          StorageSystem storageSystem,
                          VolumeCheck volumeChecks,
                          int largestItemCount,
                          int maximumConcurrentScans) {
        super(
                "Size",
                SizeProgress.EMPTY,
                SizeResult.EMPTY,
                selectionModel,
                storageSystem,
                volumeChecks,
                maximumConcurrentScans);
        this.largestItemCount = largestItemCount;
    }

    @Override
    protected SizeAccumulator createAccumulator() {
        // Each accumulator gets its own ScanErrorLogger, so every error added is also handed to
        // that logger.
        return new SizeAccumulator(largestItemCount, new ScanErrorLogger());
    }

    @Override
    protected InclusionEntryVisitor createMountPointInclusionVisitor(TreePath mountPoint, TreeEntrySystem entrySystem, SelectionModel selectionModel, SizeAccumulator accumulator) {
        return new CalculateMountPointInclusionRootSize(mountPoint, entrySystem, selectionModel, accumulator);
    }

    @Override
    protected SizeResult addVolumeResult(SizeResult totalResult, SizeResult volumeResult) {
        return totalResult.add(volumeResult, largestItemCount);
    }

    /**
     * Delegates the scan to the base class and logs a one-line summary before returning the result
     * unchanged.
     */
    @Override
    public SizeResult calculate() {
        SizeResult result = super.calculate();
        log.info("Size result: {} bytes, {} items, {} links, {} nodes, {} errors",
                result.getTotalSize(),
                result.getItemCount(),
                 result.getLinkCount(),
                result.getNodeCount(),
                result.getErrorCount());
        return result;
    }

}
