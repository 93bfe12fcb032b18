package com.jalvelio.selection;

import com.jalvelio.common.TreePath;

/**
 * A file put to the selection; the selection rules go by its path alone, not by its lastModified.
 */
public class SelectionItem {
    private final TreePath path;

    public SelectionItem(TreePath path, long lastModified) {
        this.path = path;
    }

    public TreePath getPath() {
        return path;
    }
}
