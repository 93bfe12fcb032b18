/*
 * Turns an absolute path string into a TreePath by splitting it on the platform separator and
 * putting the empty root name first.
 */
package com.jalvelio.common;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.List;

public class TreePathFactory {
    /**
     * omitEmptyStrings drops the empty piece before the leading separator and any piece from
     * doubled or trailing separators, so "/a//b/" gives ["", "a", "b"] and "/" gives [""].
     */
    private final Splitter splitter = Splitter.on(File.separatorChar).omitEmptyStrings();

    /**
     * Makes a TreePath from an absolute path such as "/a/b".
     */
    public TreePath create(String absolutePath) {
        final List<String> elements = Lists.newArrayList("");
        Iterables.addAll(elements, splitter.split(absolutePath));
        return new TreePath(elements);
    }
}
