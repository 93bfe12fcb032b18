/*
 * Feeds every change event to one visitor in iteration order: group by group, then list by list,
 * then event by event. Each list is closed right after its events are visited, and each group
 * after its last list, even when the visitor throws, because both are opened in
 * try-with-resources.
 */
package com.jalvelio.backup;

import com.jalvelio.change.ChangeEvent;
import com.jalvelio.change.ChangeEventVisitor;
import com.jalvelio.change.ChangeList;
import com.jalvelio.change.ChangeListGroup;

public class ChangeListProcessor {
    private final Iterable<ChangeListGroup> changeListGroups;
    private final ChangeEventVisitor visitor;

    public ChangeListProcessor(final Iterable<ChangeListGroup> changeListGroups, final ChangeEventVisitor visitor) {
        // Rejecting nulls here means process cannot fail later with a NullPointerException.
        if (changeListGroups == null) {
            throw new IllegalArgumentException("changeListGroups may not be null");
        }

        if (visitor == null) {
            throw new IllegalArgumentException("visitor may not be null");
        }

        this.changeListGroups = changeListGroups;
        this.visitor = visitor;
    }

    public void process() throws Exception {
        for (ChangeListGroup changeListGroup : changeListGroups) {
            try (ChangeListGroup group = changeListGroup) {
                process(group);
            }
        }
    }

    private void process(final ChangeListGroup group) throws Exception {
        for (ChangeList changeList : group.getChangeLists()) {
            try (ChangeList changes = changeList) {
                process(changes);
            }
        }
    }

    private void process(final ChangeList list) {
        for (ChangeEvent changeEvent : list.getChanges()) {
            changeEvent.accept(visitor);
        }
    }
}
