/*
 * Answers whether a folder or file path falls in a selection built from a fixed list of roots. A
 * path at or below any InclusionNode root is Yes. An InclusionItem root matches only its own exact
 * path, through InclusionEntry equality.
 */
package com.jalvelio.selection;

import com.jalvelio.common.TreePath;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class SelectionModel {
    private final List<InclusionEntry> roots;

    public SelectionModel(Iterable<InclusionEntry> roots) {
        this.roots = ImmutableList.copyOf(roots);
    }

    public Iterable<InclusionEntry> listInclusionRoots() {
        return roots;
    }

    public InclusionResult isIncluded(SelectionNode node) {
        if (isAtOrBelowNodeRoot(node.getPath())) {
            return InclusionResult.Yes;
        }
        for (InclusionEntry root : roots) {
            // Reached only when no node root covers the folder. Example: with the single root
            // /a/b/c, /a gives Partial and /x gives No.
            if (node.getPath().isAncestorOf(root.getPath())) {
                return InclusionResult.Partial;
            }
        }
        return InclusionResult.No;
    }

    public InclusionResult isIncluded(SelectionItem item) {
        // The probe equals a root only if that root is an InclusionItem at the same path; a node
        // root at that path is caught by the second test instead.
        if (roots.contains(new InclusionItem(item.getPath())) || isAtOrBelowNodeRoot(item.getPath())) {
            return InclusionResult.Yes;
        }
        return InclusionResult.No;
    }

    private boolean isAtOrBelowNodeRoot(final TreePath path) {
        // An item root never covers any other path, so only node roots can return true here.
        final InclusionEntryBooleanResultVisitor atOrBelowNode = new InclusionEntryBooleanResultVisitor() {
            @Override
            public boolean visit(InclusionItem item) {
                return false;
            }

            @Override
            public boolean visit(InclusionNode node) {
                return node.getPath().equals(path) || node.getPath().isAncestorOf(path);
            }
        };
        for (InclusionEntry root : roots) {
            if (root.accept(atOrBelowNode)) {
                return true;
            }
        }
        return false;
    }
}
