/*
 * Decides whether a scanned entry belongs to the selection by asking the selection model about its
 * path. Items and symbolic links pass only on a definite Yes, checked together with their
 * last-modified time. Nodes, junctions and mounts pass on any result other than No, so a container
 * is rejected only when the model rules it out outright.
 */
package com.jalvelio.size;

import com.jalvelio.scan.BooleanScanEntryVisitor;
import com.jalvelio.scan.ScanError;
import com.jalvelio.scan.ScanItem;
import com.jalvelio.scan.ScanJunction;
import com.jalvelio.scan.ScanMount;
import com.jalvelio.scan.ScanNode;
import com.jalvelio.scan.ScanSymLink;
import com.jalvelio.selection.InclusionResult;
import com.jalvelio.selection.SelectionItem;
import com.jalvelio.selection.SelectionModel;
import com.jalvelio.selection.SelectionNode;

public class SelectionModelScanEntryFilter implements BooleanScanEntryVisitor {
    private final SelectionModel selectionModel;

    public SelectionModelScanEntryFilter(SelectionModel selectionModel) {
        this.selectionModel = selectionModel;
    }

    /**
     * Only Yes accepts; every other InclusionResult rejects the item.
     */
    public boolean visit(ScanItem scanItem) {
        return selectionModel.isIncluded(new SelectionItem(scanItem.getPath(), scanItem.getLastModified())) == InclusionResult.Yes;
    }

    public boolean visit(ScanSymLink scanSymLink) {
        return selectionModel.isIncluded(new SelectionItem(scanSymLink.getPath(), scanSymLink.getLastModified())) == InclusionResult.Yes;

    }

    /**
     * Nodes are checked by path alone, with no time involved.
     */
    public boolean visit(ScanNode scanNode) {
        return selectionModel.isIncluded(new SelectionNode(scanNode.getPath())) != InclusionResult.No;
    }

    public boolean visit(ScanJunction scanJunction) {
        return selectionModel.isIncluded(new SelectionNode(scanJunction.getPath())) != InclusionResult.No;
    }

    public boolean visit(ScanMount scanMount) {
        return selectionModel.isIncluded(new SelectionNode(scanMount.getPath())) != InclusionResult.No;
    }

    public boolean visit(ScanError scanError) {
        // An error passes if its path is selected either as an item or as a node
        return selectionModel.isIncluded(new SelectionItem(scanError.getPath(), Long.MAX_VALUE)) == InclusionResult.Yes ||
                selectionModel.isIncluded(new SelectionNode(scanError.getPath())) != InclusionResult.No;
    }
}
