/*
 * Selection root for a single file path. Each accept sends the visitor to its InclusionItem
 * overload, so callers can tell it from a node root.
 */
package com.jalvelio.selection;

import com.jalvelio.common.TreePath;

/**
 * A chosen file.
 */
public final class InclusionItem extends InclusionEntry {

    public InclusionItem(TreePath path) {
        super(path);
    }

    @Override
    public void accept(InclusionEntryVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean accept(InclusionEntryBooleanResultVisitor visitor) {
        return visitor.visit(this);
    }
}
