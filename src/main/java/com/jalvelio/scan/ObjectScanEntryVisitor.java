/*
 * A scan entry visitor whose overloads each return a value of type T, reached through ScanEntry's
 * generic accept.
 */
package com.jalvelio.scan;

public interface ObjectScanEntryVisitor<T> {
    T visit(ScanItem scanItem);

    T visit(ScanSymLink scanSymLink);

    T visit(ScanNode scanNode);

    T visit(ScanJunction scanJunction);

    T visit(ScanMount scanMount);

    T visit(ScanError scanError);
}
