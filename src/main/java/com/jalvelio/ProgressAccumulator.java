/*
 * Per-volume state, read as interim progress during a scan and as a result afterwards.
 */
package com.jalvelio;

public interface ProgressAccumulator<P, R> {
    P toProgress();

    R toResult();
}
