/*
 * Yields the entries under a start node lazily and depth first, keeping a stack of child
 * iterators. Each accepted ScanNode pushes an iterator over its children, read at that moment
 * through TreeEntrySystem.traverse, so its descendants come right after it. An exhausted iterator
 * is popped, and the walk resumes with the parent's remaining siblings. A folder that can't be
 * listed yields one ScanError in place of its children.
 */
package com.jalvelio.disk;

import com.jalvelio.scan.BooleanScanEntryVisitor;
import com.jalvelio.scan.ScanEntry;
import com.jalvelio.scan.ScanNode;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterators;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * Walks the nodes below a start node depth first, children in TreePath order, as it is iterated.
 * An entry that the filter refuses is skipped with all below it.
 */
public class TreeWalker implements Iterable<ScanEntry> {
    private final TreeEntrySystem treeEntrySystem;
    private final ScanNode start;
    private final BooleanScanEntryVisitor filter;
    private final boolean includeStart;

    public TreeWalker(TreeEntrySystem treeEntrySystem, ScanNode start, BooleanScanEntryVisitor filter, boolean includeStart) {
        this.treeEntrySystem = treeEntrySystem;
        this.start = start;
        this.filter = filter;
        this.includeStart = includeStart;
    }

    @Override
    public Iterator<ScanEntry> iterator() {
        // Each iterator call builds its own stack, so a TreeWalker can be iterated again, and each
        // walk reads the disk afresh.
        final Deque<Iterator<ScanEntry>> pending = new ArrayDeque<>();
        // With includeStart the start itself is yielded first and passes the filter like any
        // entry, its children pushed only if accepted; without it the walk begins with the
        // children, unfiltered start.
        pending.push(includeStart ? Iterators.<ScanEntry>singletonIterator(start) : children(start));
        return new AbstractIterator<ScanEntry>() {
            @Override
            protected ScanEntry computeNext() {
                while (!pending.isEmpty()) {
                    if (!pending.peek().hasNext()) {
                        pending.pop();
                        continue;
                    }
                    final ScanEntry entry = pending.peek().next();
                    // A refused entry is neither returned nor walked into, so its whole subtree is
                    // skipped.
                    if (entry.accept(filter)) {
                        if (entry instanceof ScanNode) {
                            // Pushed before the entry is returned, so the next call continues
                            // inside this node; the node's listing is read at this point.
                            pending.push(children((ScanNode) entry));
                        }
                        return entry;
                    }
                }
                return endOfData();
            }
        };
    }

    private Iterator<ScanEntry> children(ScanNode node) {
        try (TreePathChildrenIterable children = treeEntrySystem.traverse(node.getPath())) {
            // traverse reads the whole listing before returning, so the iterator stays usable
            // after try-with-resources closes the iterable.
            return children.iterator();
        } catch (IOException e) {
            // A failed listing becomes a single ScanError entry, which the filter then sees like
            // any other entry.
            return Iterators.<ScanEntry>singletonIterator(TreeEntrySystem.toScanError(node.getPath(), e));
        }
    }
}
