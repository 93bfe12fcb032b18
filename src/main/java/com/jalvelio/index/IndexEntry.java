/*
 * Base of the index entry kinds: a path, a last modified time and extra attributes, plus one
 * accept for visitors that act and one for visitors that return a boolean.
 */
package com.jalvelio.index;

import com.jalvelio.common.TreePath;

public abstract class IndexEntry {
    private final TreePath path;
    private final long lastModified;
    private final ExtraMap extra;

    protected IndexEntry(TreePath path, long lastModified, ExtraMap extra) {
        this.path = path;
        this.lastModified = lastModified;
        this.extra = extra;
    }

    public TreePath getPath() {
        return path;
    }

    public long getLastModified() {
        return lastModified;
    }

    public ExtraMap getExtra() {
        return extra;
    }

    public abstract void accept(IndexEntryVisitor visitor);

    public abstract boolean accept(BooleanIndexEntryVisitor visitor);
}
