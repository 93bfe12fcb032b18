/*
 * Forwards every scanned entry to the matching SizeAccumulator method with no filtering, so each
 * visit counts exactly one entry of its kind.
 */
package com.jalvelio.size;

import com.jalvelio.scan.ScanEntryVisitor;
import com.jalvelio.scan.ScanError;
import com.jalvelio.scan.ScanItem;
import com.jalvelio.scan.ScanJunction;
import com.jalvelio.scan.ScanMount;
import com.jalvelio.scan.ScanNode;
import com.jalvelio.scan.ScanSymLink;

class SizeAccumulatingScanEntryVisitor implements ScanEntryVisitor {
    private final SizeAccumulator result;

    SizeAccumulatingScanEntryVisitor(SizeAccumulator result) {
        this.result = result;
    }

    /**
     * Items add to both the item count and the total size.
     */
    public void visit(ScanItem scanItem) {
        result.addItem(scanItem);
    }

    public void visit(ScanSymLink scanSymLink) {
        result.addLink(scanSymLink);
    }

    /**
     * A node counts as one entry; nothing beneath it is visited here.
     */
    public void visit(ScanNode scanNode) {
        result.addNode(scanNode);
    }

    public void visit(ScanJunction scanJunction) {
        result.addJunction(scanJunction);
    }

    public void visit(ScanMount scanMount) {
        result.addMount(scanMount);
    }

    public void visit(ScanError scanError) {
        result.addError(scanError);
    }
}
