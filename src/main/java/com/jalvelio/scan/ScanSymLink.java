/*
 * Adds no state to ScanEntry. Each accept form sends the visitor to its ScanSymLink overload, so
 * callers can treat links apart from files and folders without instanceof checks.
 */
package com.jalvelio.scan;

import com.jalvelio.common.TreePath;
import com.jalvelio.index.ExtraMap;

/**
 * A symbolic link; it is not followed.
 */
public final class ScanSymLink extends ScanEntry {

    public ScanSymLink(TreePath path, long lastModified, ExtraMap extra) {
        super(path, lastModified, extra);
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
