package com.jalvelio.index;

import com.jalvelio.common.TreePath;

/**
 * An item stored as a patch on a base, the version of the item that was stored whole.
 */
public final class PatchIndexEntry extends IndexEntry {
    private final long baseLastModified;

    public PatchIndexEntry(TreePath path, long lastModified, long baseLastModified, ExtraMap extra) {
        super(path, lastModified, extra);
        this.baseLastModified = baseLastModified;
    }

    public long getBaseLastModified() {
        return baseLastModified;
    }

    public PatchIndexEntry createNewFrom(ExtraMap extra) {
        return new PatchIndexEntry(getPath(), getLastModified(), baseLastModified, extra);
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
