/*
 * Checks isIncluded for folders and files against one folder root, /a/b, and one file root,
 * /c/d.txt.
 */
package com.jalvelio.selection;

import com.jalvelio.common.TreePathFactory;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SelectionModelTest {
    private final TreePathFactory factory = new TreePathFactory();
    private final SelectionModel selection = new SelectionModel(Arrays.asList(
            new InclusionNode(factory.create("/a/b")), new InclusionItem(factory.create("/c/d.txt"))));

    private InclusionResult node(String path) {
        return selection.isIncluded(new SelectionNode(factory.create(path)));
    }

    private InclusionResult item(String path) {
        return selection.isIncluded(new SelectionItem(factory.create(path), 0L));
    }

    @Test
    public void nodeIsIncludedAtOrBelowNodeRootPartiallyAboveAnyRoot() {
        assertEquals(InclusionResult.Yes, node("/a/b"));
        assertEquals(InclusionResult.Yes, node("/a/b/x"));
        // Ancestors of either root are Partial, /c included, since it holds the file root.
        assertEquals(InclusionResult.Partial, node("/"));
        assertEquals(InclusionResult.Partial, node("/a"));
        assertEquals(InclusionResult.Partial, node("/c"));
        // /a/bb is No although its text starts with /a/b, so matching goes by whole elements.
        // /c/d.txt asked as a folder is No, because the file root admits only a file.
        assertEquals(InclusionResult.No, node("/a/bb"));
        assertEquals(InclusionResult.No, node("/c/d.txt"));
    }

    @Test
    public void itemIsIncludedAsItemRootOrBelowNodeRoot() {
        assertEquals(InclusionResult.Yes, item("/c/d.txt"));
        assertEquals(InclusionResult.Yes, item("/a/b/x/y.txt"));
        // Siblings of the file root, and files above the folder root, are No.
        assertEquals(InclusionResult.No, item("/c/e.txt"));
        assertEquals(InclusionResult.No, item("/a/x.txt"));
    }
}
