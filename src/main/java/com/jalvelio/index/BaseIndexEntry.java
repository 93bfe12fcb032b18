/*
 * An index entry for an item stored whole; createNewFrom keeps the path and time but takes new
 * extra attributes, and both accept methods dispatch to the BaseIndexEntry overload.
 */
package com.jalvelio.index;

import com.jalvelio.common.TreePath;

/**
 * An item stored whole.
 */
public final class BaseIndexEntry extends IndexEntry {

    public BaseIndexEntry(TreePath path, long lastModified, ExtraMap extra) {
        super(path, lastModified, extra);
    }

    public BaseIndexEntry createNewFrom(ExtraMap extra) {
        return new BaseIndexEntry(getPath(), getLastModified(), extra);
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
