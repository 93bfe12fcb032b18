/*
 * Carries a finished volume and its accumulator back from the worker, so calculate() can free that
 * volume's devices and fold its result.
 */
package com.jalvelio;

import com.jalvelio.scan.Volume;

class VolumeMountsResult<P, R> {
    private final Volume volume;
    private final ProgressAccumulator<P, R> accumulator;

    public VolumeMountsResult(Volume volume, ProgressAccumulator<P, R> accumulator) {
        this.volume = volume;
        this.accumulator = accumulator;
    }

    public Volume getVolume() {
        return volume;
    }

    public ProgressAccumulator<P, R> getAccumulator() {
        return accumulator;
    }
}
