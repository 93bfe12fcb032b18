/*
 * Tracks accumulators through the states pending, busy and done, one list each, for progress
 * reporting while a calculation runs. Moves between lists are synchronized with each other.
 * getProgress() reads without locking through copy-on-write lists, so a reader on another thread
 * never sees a list change in the middle of its iteration.
 */
package com.jalvelio;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

public class ProgressTracker<P> {
    private final CopyOnWriteArrayList<ProgressAccumulator<P, ?>> pending;
    private final CopyOnWriteArrayList<ProgressAccumulator<P, ?>> busy;
    private final CopyOnWriteArrayList<ProgressAccumulator<P, ?>> done;

    public ProgressTracker(Iterable<ProgressAccumulator<P, ?>> pending) {
        this.pending = Lists.newCopyOnWriteArrayList(pending);
        this.busy = Lists.newCopyOnWriteArrayList();
        this.done = Lists.newCopyOnWriteArrayList();
    }

    public synchronized void add(ProgressAccumulator<P, ?> accumulator) {
        pending.add(accumulator);
    }

    /**
     * Removes by equality; an accumulator that was not pending is still added to busy.
     */
    public synchronized void started(ProgressAccumulator<P, ?> accumulator) {
        pending.remove(accumulator);
        busy.add(accumulator);
    }

    public synchronized void done(ProgressAccumulator<P, ?> accumulator) {
        busy.remove(accumulator);
        done.add(accumulator);
    }

    /**
     * Returns a lazy view: toProgress() is called each time it is iterated, in the order pending,
     * busy, done. Each list is snapshotted only when its turn comes, so an accumulator moved
     * mid-iteration can be reported under two states.
     */
    public Iterable<ProgressWithStatus<P>> getProgress() {
        return Iterables.concat(
                Iterables.transform(pending, AddStatusToProgressFunction.PENDING),
                Iterables.transform(busy, AddStatusToProgressFunction.BUSY),
                Iterables.transform(done, AddStatusToProgressFunction.DONE));
    }

    /**
     * One shared, raw-typed instance per status, reused for any P, that wraps an accumulator's
     * current progress with that status.
     */
    private static class AddStatusToProgressFunction<A extends ProgressAccumulator<P, ?>, P> implements Function<A, ProgressWithStatus<P>> {
        private static final AddStatusToProgressFunction PENDING = new AddStatusToProgressFunction<>(ProgressWithStatus.Status.PENDING);
        private static final AddStatusToProgressFunction BUSY = new AddStatusToProgressFunction<>(ProgressWithStatus.Status.BUSY);
        private static final AddStatusToProgressFunction DONE = new AddStatusToProgressFunction<>(ProgressWithStatus.Status.DONE);
        private final ProgressWithStatus.Status status;

        private AddStatusToProgressFunction(ProgressWithStatus.Status status) {
            this.status = status;
        }

        @Override
        @Nullable
        public ProgressWithStatus<P> apply(@Nullable A input) {
            return input == null ? null : new ProgressWithStatus<P>(status, input.toProgress());
        }
    }
}
