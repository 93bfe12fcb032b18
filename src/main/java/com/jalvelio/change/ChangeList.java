package com.jalvelio.change;

import java.util.List;

public class ChangeList implements AutoCloseable {
    private final List<ChangeEvent> changes;

    public ChangeList(List<ChangeEvent> changes) {
        this.changes = changes;
    }

    public Iterable<ChangeEvent> getChanges() {
        return changes;
    }

    /**
     * Lets go of the changes once they are processed.
     */
    @Override
    public void close() {
        changes.clear();
    }
}
