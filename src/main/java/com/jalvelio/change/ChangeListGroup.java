package com.jalvelio.change;

import java.util.List;

/**
 * The change lists of one volume group.
 */
public class ChangeListGroup implements AutoCloseable {
    private final List<ChangeList> changeLists;

    public ChangeListGroup(List<ChangeList> changeLists) {
        this.changeLists = changeLists;
    }

    public Iterable<ChangeList> getChangeLists() {
        return changeLists;
    }

    /**
     * Closes the lists that are still open.
     */
    @Override
    public void close() {
        for (ChangeList changeList : changeLists) {
            changeList.close();
        }
    }
}
