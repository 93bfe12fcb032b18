/*
 * Sizes the selected entries under one mount point by visiting its inclusion items and nodes, and
 * feeds everything it finds into a shared SizeAccumulator. An item is looked up directly and
 * counted only when it turns out to be an item or a link; any other kind, or a failed lookup,
 * becomes an error. A node resolves either to itself or, when it is no deeper than a multi-element
 * mount point, to its children. Each node found is then walked with a counting filter. The
 * entries' ancestor paths are added as nodes once each, tracked in a set that lives as long as the
 * visitor.
 */
package com.jalvelio.size;

import com.jalvelio.common.TreePath;
import com.jalvelio.disk.SingleEntryTreePathChildrenIterable;
import com.jalvelio.disk.TreeEntrySystem;
import com.jalvelio.disk.TreePathChildrenIterable;
import com.jalvelio.disk.TreeWalker;
import com.jalvelio.index.ExtraMap;
import com.jalvelio.scan.BooleanScanEntryVisitor;
import com.jalvelio.scan.ObjectScanEntryVisitor;
import com.jalvelio.scan.ScanEntry;
import com.jalvelio.scan.ScanEntryVisitor;
import com.jalvelio.scan.ScanError;
import com.jalvelio.scan.ScanItem;
import com.jalvelio.scan.ScanJunction;
import com.jalvelio.scan.ScanMount;
import com.jalvelio.scan.ScanNode;
import com.jalvelio.scan.ScanSymLink;
import com.jalvelio.selection.InclusionEntryVisitor;
import com.jalvelio.selection.InclusionItem;
import com.jalvelio.selection.InclusionNode;
import com.jalvelio.selection.SelectionModel;
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

class CalculateMountPointInclusionRootSize implements InclusionEntryVisitor {
    private final TreePath mountPoint;
    private final TreeEntrySystem treeEntrySystem;
    /**
     * Selection filter wrapped so that each entry it accepts during a tree walk is also added to
     * the accumulator.
     */
    private final BooleanScanEntryVisitor filter;
    private final SizeAccumulator accumulator;
    private final SizeAccumulatingScanEntryVisitor sizeAccumulatingScanEntryVisitor;
    /**
     * Ancestor paths already reported through addParentNode; without it an ancestor shared by many
     * entries would be counted once per entry.
     */
    private final Set<TreePath> parentNodesFound = new HashSet<>();

    /**
     * Wraps the selection model in a SelectionModelScanEntryFilter and delegates to the other
     * constructor.
     */
    CalculateMountPointInclusionRootSize(TreePath mountPoint,
                                         TreeEntrySystem treeEntrySystem,
                                         SelectionModel selectionModel,
                                         SizeAccumulator accumulator) {
        this(mountPoint, treeEntrySystem, new SelectionModelScanEntryFilter(selectionModel), accumulator);
    }

    /**
     * The same accumulator receives counts from the counting filter, from the plain accumulating
     * visitor and from this class directly, so all totals land in one place.
     */
    CalculateMountPointInclusionRootSize(TreePath mountPoint,
                                         TreeEntrySystem treeEntrySystem,
                                         SelectionModelScanEntryFilter filter,
                                         SizeAccumulator accumulator) {
        this.mountPoint = mountPoint;
        this.treeEntrySystem = treeEntrySystem;
        this.filter = new SizeCountingScanEntryVisitor(filter, accumulator);
        this.accumulator = accumulator;
        this.sizeAccumulatingScanEntryVisitor = new SizeAccumulatingScanEntryVisitor(accumulator);
    }

    /**
     * Adds each ancestor prefix of the entry's path that lies below the mount point, skipping
     * prefixes already seen. With a three-element mount point and a six-element entry path, i runs
     * 4 and 5, reporting the four- and five-element prefixes; the entry itself is never added. A
     * one-element mount point starts at prefix length 1 instead of 2.
     */
    private void countParentElements(ScanEntry entry) {
        TreePath path = entry.getPath();
        int elementCount = path.getElementCount();
        for (int i = (mountPoint.getElementCount() == 1 ? 1 : mountPoint.getElementCount() + 1); i < elementCount; i++) {
            TreePath parent = path.subPath(0, i);
            if (!parentNodesFound.contains(parent)) {
                parentNodesFound.add(parent);
                accumulator.addParentNode(parent);
            }
        }
    }

    /**
     * Returns a one-element set: the located entry, or a MissingItem error when the path is not
     * found, so the caller's loop runs exactly once either way.
     */
    private Set<ScanEntry> locateItem(InclusionItem item) {
        Optional<ScanEntry> itemOptional = treeEntrySystem.locate(item.getPath());
        if (!itemOptional.isPresent()) {
            ScanError error = new ScanError(item.getPath(), ScanError.ErrorType.MissingItem, ExtraMap.empty());
            return Optional.<ScanEntry>of(error).asSet();
        }
        return itemOptional.asSet();
    }

    /**
     * Counts an inclusion item, with its unseen ancestors, only when its path resolves to an item
     * or a symbolic link; a node, junction or mount found at an item path is reported as a
     * type-mismatch error and adds no size.
     */
    public void visit(InclusionItem item) {
        for (ScanEntry entry : locateItem(item)) {
            entry.accept(new ScanEntryVisitor() {
                public void visit(ScanItem scanItem) {
                    countParentElements(scanItem);
                    scanItem.accept(sizeAccumulatingScanEntryVisitor);
                }

                public void visit(ScanSymLink scanSymLink) {
                    countParentElements(scanSymLink);
                    scanSymLink.accept(sizeAccumulatingScanEntryVisitor);
                }

                public void visit(ScanNode scanNode) {
                    ScanError scanError = new ScanError(
                            scanNode.getPath(),
                            ScanError.ErrorType.NodeInsteadOfItem,
                            ExtraMap.empty());
                    accumulator.addError(scanError);
                }

                public void visit(ScanJunction scanJunction) {
                    ScanError scanError = new ScanError(
                            scanJunction.getPath(),
                            ScanError.ErrorType.JunctionInsteadOfItem,
                            ExtraMap.empty());
                    accumulator.addError(scanError);
                }

                public void visit(ScanMount scanMount) {
                    ScanError scanError = new ScanError(
                            scanMount.getPath(),
                            ScanError.ErrorType.MountInsteadOfItem,
                            ExtraMap.empty());
                    accumulator.addError(scanError);
                }

                // A generic MissingEntry error is reworded as MissingItem, keeping its path and
                // extra data; other errors pass through unchanged.
                public void visit(ScanError scanError) {
                    if (scanError.getError() == ScanError.ErrorType.MissingEntry) {
                        accumulator.addError(new ScanError(scanError.getPath(), ScanError.ErrorType.MissingItem, scanError.getExtra()));
                    } else {
                        accumulator.addError(scanError);
                    }
                }
            });
        }
    }

    /**
     * Resolves an inclusion node to a one-entry iterable holding either the node, junction or
     * mount found there, or an error: MissingNode when nothing is found or a MissingEntry error
     * comes back, ItemInsteadOfNode or SymlinkInsteadOfNode for the wrong kind.
     */
    private TreePathChildrenIterable locateNode(InclusionNode node) {
        Optional<ScanEntry> nodeOptional = treeEntrySystem.locate(node.getPath());
        if (!nodeOptional.isPresent()) {
            ScanError error = new ScanError(node.getPath(), ScanError.ErrorType.MissingNode, ExtraMap.empty());
            return new SingleEntryTreePathChildrenIterable(error);
        }

        ScanEntry entry = nodeOptional.get();
        return entry.accept(new ObjectScanEntryVisitor<TreePathChildrenIterable>() {
            @Override
            public TreePathChildrenIterable visit(ScanItem scanItem) {
                ScanError error = new ScanError(scanItem.getPath(), ScanError.ErrorType.ItemInsteadOfNode, ExtraMap.empty());
                return new SingleEntryTreePathChildrenIterable(error);
            }

            @Override
            public TreePathChildrenIterable visit(ScanSymLink scanSymLink) {
                ScanError error = new ScanError(scanSymLink.getPath(), ScanError.ErrorType.SymlinkInsteadOfNode, ExtraMap.empty());
                return new SingleEntryTreePathChildrenIterable(error);
            }

            @Override
            public TreePathChildrenIterable visit(ScanNode scanNode) {
                return new SingleEntryTreePathChildrenIterable(scanNode);
            }

            @Override
            public TreePathChildrenIterable visit(ScanJunction scanJunction) {
                return new SingleEntryTreePathChildrenIterable(scanJunction);
            }

            @Override
            public TreePathChildrenIterable visit(ScanMount scanMount) {
                return new SingleEntryTreePathChildrenIterable(scanMount);
            }

            @Override
            public TreePathChildrenIterable visit(ScanError scanError) {
                if (scanError.getError() == ScanError.ErrorType.MissingEntry) {
                    return new SingleEntryTreePathChildrenIterable(new ScanError(
                            scanError.getPath(),
                            ScanError.ErrorType.MissingNode,
                            scanError.getExtra())
                    );
                }
                return new SingleEntryTreePathChildrenIterable(scanError);
            }
        });
    }

    /**
     * Counts the entries for one inclusion node, stopping early if the thread is interrupted, and
     * turns an IOException from traversing or closing the iterable into an error on the node's
     * path.
     */
    public void visit(InclusionNode node) {
        // For example, with a three-element mount point a five-element node is resolved to itself
        // and counted, while a three-element node is traversed so that only its children are
        // counted.
        boolean includeNodeInSize = (mountPoint.getElementCount() == 1 || mountPoint.getElementCount() < node.getPath().getElementCount());
        // If the mount point is the node, then we've already counted it - don't attach sizes
        // If the mount point is the parent, then attach sizes
        try (TreePathChildrenIterable entries = includeNodeInSize ? locateNode(node) : treeEntrySystem.traverse(node.getPath())) {
            for (ScanEntry entry : entries) {
                // isInterrupted does not clear the flag, so a break in the inner walker loop is
                // seen again here and stops this loop too.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                entry.accept(new ScanEntryVisitor() {
                    public void visit(ScanItem scanItem) {
                        countParentElements(scanItem);
                        scanItem.accept(sizeAccumulatingScanEntryVisitor);
                    }

                    public void visit(ScanSymLink scanSymLink) {
                        countParentElements(scanSymLink);
                        scanSymLink.accept(sizeAccumulatingScanEntryVisitor);
                    }

                    // The node and its ancestors are counted here before the walk; the loop body
                    // discards every entry, so any counting below the node comes from the counting
                    // filter handed to the walker.
                    public void visit(final ScanNode scanNode) {
                        countParentElements(scanNode);
                        accumulator.addNode(scanNode);
                        TreeWalker walker = new TreeWalker(treeEntrySystem, scanNode, filter, false);
                        for (ScanEntry ignored : walker) {
                            if (Thread.currentThread().isInterrupted()) {
                                break;
                            }
                        }
                    }

                    // Junctions and mounts add to the node count but are not descended into.
                    public void visit(ScanJunction scanJunction) {
                        countParentElements(scanJunction);
                        accumulator.addJunction(scanJunction);
                    }

                    public void visit(ScanMount scanMount) {
                        countParentElements(scanMount);
                        accumulator.addMount(scanMount);
                    }

                    // Errors from the lookup or traversal are recorded without adding ancestors.
                    public void visit(ScanError scanError) {
                        accumulator.addError(scanError);
                    }
                });
            }
        } catch (IOException e) {
            ScanError scanError = ScanError.forException(node.getPath(), e);
            accumulator.addError(scanError);
        }
    }

}
