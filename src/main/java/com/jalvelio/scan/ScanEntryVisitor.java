/*
 * One void overload per scan entry kind, reached through ScanEntry's void accept to handle entries
 * without returning a result.
 */
package com.jalvelio.scan;

public interface ScanEntryVisitor {
    void visit(ScanItem scanItem);

    void visit(ScanSymLink scanSymLink);

    void visit(ScanNode scanNode);

    void visit(ScanJunction scanJunction);

    void visit(ScanMount scanMount);

    void visit(ScanError scanError);
}
