/*
 * Base of the scan entry kinds read from disk, holding a path, a last modified time and extra
 * attributes. Three accept methods let a caller act on an entry, test it or compute a value from
 * it according to its kind.
 */
package com.jalvelio.scan;

import com.jalvelio.common.TreePath;
import com.jalvelio.index.ExtraMap;

public abstract class ScanEntry {
    private final TreePath path;
    /**
     * For entries made by TreeEntrySystem, milliseconds from the file's last modified FileTime.
     */
    private final long lastModified;
    private final ExtraMap extra;

    protected ScanEntry(TreePath path, long lastModified, ExtraMap extra) {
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

    public abstract void accept(ScanEntryVisitor visitor);

    public abstract boolean accept(BooleanScanEntryVisitor visitor);

    public abstract <T> T accept(ObjectScanEntryVisitor<T> visitor);
}
