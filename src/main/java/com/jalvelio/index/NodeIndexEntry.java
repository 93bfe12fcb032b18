/*
 * An index entry for a folder; createNewFrom copies the path and time with new extras, and both
 * accept methods dispatch to the NodeIndexEntry overload.
 */
package com.jalvelio.index;

import com.jalvelio.common.TreePath;

/**
 * A folder.
 */
public final class NodeIndexEntry extends IndexEntry {

    public NodeIndexEntry(TreePath path, long lastModified, ExtraMap extra) {
        super(path, lastModified, extra);
    }

    public NodeIndexEntry createNewFrom(ExtraMap extra) {
        return new NodeIndexEntry(getPath(), getLastModified(), extra);
    }

    @Override
    public void accept(IndexEntryVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean accept(BooleanIndexEntryVisitor visitor) {
        return visitor.visit(this);
    }
}
