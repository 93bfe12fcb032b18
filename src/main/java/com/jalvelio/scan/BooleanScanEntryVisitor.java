/*
 * One boolean overload per scan entry kind; TreeWalker's filter is one, deciding for each entry
 * whether it is returned and walked into.
 */
package com.jalvelio.scan;

public interface BooleanScanEntryVisitor {
    boolean visit(ScanItem scanItem);

    boolean visit(ScanSymLink scanSymLink);

    boolean visit(ScanNode scanNode);

    boolean visit(ScanJunction scanJunction);

    boolean visit(ScanMount scanMount);

    boolean visit(ScanError scanError);
}
