/*
 * Base for selection roots: a path and two visitor entry points. Equality needs the same concrete
 * class and equal paths, so an item and a node at one path differ, and hashCode mixes in the class
 * to match.
 */
package com.jalvelio.selection;

import com.jalvelio.common.TreePath;

public abstract class InclusionEntry {
    private final TreePath path;

    protected InclusionEntry(TreePath path) {
        this.path = path;
    }

    public TreePath getPath() {
        return path;
    }

    public abstract void accept(InclusionEntryVisitor visitor);

    public abstract boolean accept(InclusionEntryBooleanResultVisitor visitor);

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && path.equals(((InclusionEntry) o).path);
    }

    @Override
    public int hashCode() {
        return 31 * getClass().hashCode() + path.hashCode();
    }
}
