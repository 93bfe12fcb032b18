/*
 * Pairs one accumulator's progress snapshot with its state, as listed by ProgressTracker and by
 * the placeholder given before a calculation starts.
 */
package com.jalvelio;

public class ProgressWithStatus<P> {
    public static enum Status {
        PENDING, BUSY, DONE;
    }

    private final Status status;
    private final P progress;

    public ProgressWithStatus(Status status, P progress) {
        this.status = status;
        this.progress = progress;
    }

    public Status getStatus() {
        return status;
    }

    public P getProgress() {
        return progress;
    }
}
