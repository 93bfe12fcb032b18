/*
 * Selection root that covers its own path and every path below it. Each accept sends the visitor
 * to its InclusionNode overload, which SelectionModel uses to test coverage.
 */
package com.jalvelio.selection;

import com.jalvelio.common.TreePath;

/**
 * A chosen folder, with everything below it.
 */
public final class InclusionNode extends InclusionEntry {

    public InclusionNode(TreePath path) {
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
