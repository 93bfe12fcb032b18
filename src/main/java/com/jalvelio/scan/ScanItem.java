/*
 * Holds a scanned file's path, last-modified time and size, and passes the first two, with the
 * extra map, to ScanEntry. Each accept form sends the visitor to its ScanItem overload.
 */
package com.jalvelio.scan;

import com.jalvelio.common.TreePath;
import com.jalvelio.index.ExtraMap;

/**
 * A file.
 */
public final class ScanItem extends ScanEntry {
    private final long size;

    public ScanItem(TreePath path, long lastModified, long size, ExtraMap extra) {
        super(path, lastModified, extra);
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    @Override
    public void accept(ScanEntryVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean accept(BooleanScanEntryVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public <T> T accept(ObjectScanEntryVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
