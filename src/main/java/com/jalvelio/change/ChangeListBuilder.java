/*
 * Collects change events in the order they are added; build gives a ChangeList its own copy of
 * them.
 */
package com.jalvelio.change;

import com.google.common.collect.Lists;

import java.util.List;

public class ChangeListBuilder {
    private final List<ChangeEvent> changes = Lists.newArrayList();

    public void addChange(ChangeEvent change) {
        changes.add(change);
    }

    public ChangeList build() {
        // The copy keeps later addChange calls out of a built list, and keeps a ChangeList's clear
        // on close from emptying this builder.
        return new ChangeList(Lists.newArrayList(changes));
    }
}
