/*
 * Visitor over both inclusion entry kinds, giving a boolean answer per kind.
 */
package com.jalvelio.selection;

public interface InclusionEntryBooleanResultVisitor {
    boolean visit(InclusionItem item);

    boolean visit(InclusionNode node);
}
