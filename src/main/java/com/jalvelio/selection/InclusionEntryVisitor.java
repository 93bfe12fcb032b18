/*
 * Visitor over both inclusion entry kinds that returns nothing per visit.
 */
package com.jalvelio.selection;

public interface InclusionEntryVisitor {
    void visit(InclusionItem item);

    void visit(InclusionNode node);
}
