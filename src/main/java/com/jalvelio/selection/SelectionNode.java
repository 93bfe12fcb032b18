package com.jalvelio.selection;

import com.jalvelio.common.TreePath;

/**
 * A folder put to the selection.
 */
public class SelectionNode {
    private final TreePath path;

    public SelectionNode(TreePath path) {
        this.path = path;
    }

    public TreePath getPath() {
        return path;
    }
}
