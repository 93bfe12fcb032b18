/*
 * Wraps the selection filter so that every entry it accepts is also counted in a SizeAccumulator,
 * letting a tree walk filter and tally in one pass. Each visit asks the filter first. A rejected
 * entry returns false and is not counted. An accepted entry is added through the matching
 * accumulator method and returns true.
 */
package com.jalvelio.size;

import com.jalvelio.scan.BooleanScanEntryVisitor;
import com.jalvelio.scan.ScanError;
import com.jalvelio.scan.ScanItem;
import com.jalvelio.scan.ScanJunction;
import com.jalvelio.scan.ScanMount;
import com.jalvelio.scan.ScanNode;
import com.jalvelio.scan.ScanSymLink;

class SizeCountingScanEntryVisitor implements BooleanScanEntryVisitor {
    private final SelectionModelScanEntryFilter filter;
    private SizeAccumulator accumulator;

    SizeCountingScanEntryVisitor(SelectionModelScanEntryFilter filter, SizeAccumulator accumulator) {

        this.filter = filter;
        this.accumulator = accumulator;
    }
    public boolean visit(ScanItem scanItem) {
        if (!filter.visit(scanItem)) {
            return false;
        }
        accumulator.addItem(scanItem);
        return true;
    }

    public boolean visit(ScanSymLink scanSymLink) {
        if (!filter.visit(scanSymLink)) {
            return false;
        }
        accumulator.addLink(scanSymLink);
        return true;
    }

    /**
     * Accepting a node counts only the node itself; what lies beneath it is left to whatever
     * drives the walk.
     */
    public boolean visit(ScanNode scanNode) {
        if (!filter.visit(scanNode)) {
            return false;
        }
        accumulator.addNode(scanNode);
        return true;
    }

    public boolean visit(ScanJunction scanJunction) {
        if (!filter.visit(scanJunction)) {
            return false;
        }
        accumulator.addJunction(scanJunction);
        return true;
    }

    public boolean visit(ScanMount scanMount) {
        if (!filter.visit(scanMount)) {
            return false;
        }
        accumulator.addMount(scanMount);
        return true;
    }

    public boolean visit(ScanError scanError) {
        if (!filter.visit(scanError)) {
            return false;
        }
        accumulator.addError(scanError);
        return true;
    }
}
