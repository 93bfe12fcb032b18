/*
 * An index entry for a symbolic link; createNewFrom copies the path and time with new extra
 * attributes, and both accept methods dispatch to the LinkIndexEntry overload.
 */
package com.jalvelio.index;

import com.jalvelio.common.TreePath;

/**
 * A symbolic link.
 */
public final class LinkIndexEntry extends IndexEntry {

    public LinkIndexEntry(TreePath path, long lastModified, ExtraMap extra) {
        super(path, lastModified, extra);
    }

    public LinkIndexEntry createNewFrom(ExtraMap extra) {
        return new LinkIndexEntry(getPath(), getLastModified(), extra);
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
