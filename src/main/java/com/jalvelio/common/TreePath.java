/*
 * An immutable absolute path held as a list of names whose first element is the root name, so
 * TreePathFactory turns "/a/b" into ["", "a", "b"]. Equality, hash and order all come from that
 * list. compareTo compares element by element, so a node sorts before everything below it and its
 * descendants follow it without a gap: /a, /a/b, /a/c, /ab. IndexBuilder and TreeEntrySystem sort
 * by this order.
 */
package com.jalvelio.common;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.List;

/**
 * An absolute path as a list of names; the first element is the name of the root ("" on Linux).
 */
public final class TreePath implements Comparable<TreePath> {
    private static final Joiner SEPARATOR_JOINER = Joiner.on(File.separatorChar);

    private final List<String> elements;

    public TreePath(List<String> elements) {
        // The copy keeps the path fixed even if the caller later changes the list it passed in.
        this.elements = ImmutableList.copyOf(elements);
    }

    public int getElementCount() {
        return elements.size();
    }

    public TreePath subPath(int from, int to) {
        return new TreePath(elements.subList(from, to));
    }

    public boolean isAncestorOf(TreePath other) {
        // A strict prefix test: /a is an ancestor of /a/b, but not of /a itself and not of /ab,
        // because "a" and "ab" are different elements.
        return elements.size() < other.elements.size() && other.elements.subList(0, elements.size()).equals(elements);
    }

    /**
     * With a joiner on '/', ["", "a", "b"] gives "/a/b" and [""] alone gives "/".
     */
    public String getFullPath(Joiner joiner) {
        // The root alone is written with its separator: "/" rather than ""
        return elements.size() == 1 ? joiner.join(elements.get(0), "") : joiner.join(elements);
    }

    @Override
    public int compareTo(TreePath other) {
        // The shared prefix decides first; if it is equal, the shorter path sorts first, so ["",
        // "a"] comes before ["", "a", "b"].
        final int count = Math.min(elements.size(), other.elements.size());
        for (int i = 0; i < count; i++) {
            final int result = elements.get(i).compareTo(other.elements.get(i));
            if (result != 0) {
                return result;
            }
        }
        return Integer.compare(elements.size(), other.elements.size());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TreePath && elements.equals(((TreePath) o).elements);
    }

    @Override
    public int hashCode() {
        return elements.hashCode();
    }

    @Override
    public String toString() {
        return getFullPath(SEPARATOR_JOINER);
    }
}
