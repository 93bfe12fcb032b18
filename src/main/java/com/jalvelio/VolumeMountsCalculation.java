/*
 * Runs on a worker thread and processes one volume: for each mount point it hands every root to
 * that mount point's visitor. All visitors write to the one accumulator that the result returns.
 * The iteration order of calculationMap sets the order in which mount points are scanned.
 */
package com.jalvelio;

import com.jalvelio.scan.Volume;
import com.jalvelio.selection.InclusionEntry;
import com.jalvelio.selection.InclusionEntryVisitor;

import java.util.Map;
import java.util.concurrent.Callable;

class VolumeMountsCalculation<P, R> implements Callable<VolumeMountsResult<P, R>> {
    private final Volume volume;
    private final ProgressAccumulator<P, R> accumulator;
    private final Map<MountPointInclusionRoots, InclusionEntryVisitor> calculationMap;

    public VolumeMountsCalculation(Volume volume, ProgressAccumulator<P, R> accumulator, Map<MountPointInclusionRoots, InclusionEntryVisitor> calculationMap) {
        this.volume = volume;
        this.accumulator = accumulator;
        this.calculationMap = calculationMap;
    }

    public ProgressAccumulator<P, R> getAccumulator() {
        return accumulator;
    }

    @Override
    public VolumeMountsResult<P, R> call() throws Exception {
        for (Map.Entry<MountPointInclusionRoots, InclusionEntryVisitor> entry : calculationMap.entrySet()) {
            final MountPointInclusionRoots mount = entry.getKey();
            final InclusionEntryVisitor calculation = entry.getValue();
            for (InclusionEntry root : mount.getRoots()) {
                // The flag stays set, so after an interrupt each later mount point also stops at
                // its first root; the partly filled accumulator is still returned rather than an
                // exception thrown.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                root.accept(calculation);
            }
        }
        return new VolumeMountsResult<P, R>(volume, accumulator);
    }
}
