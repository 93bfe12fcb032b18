/*
 * One overload per change event kind; each event's accept calls the overload that matches its own
 * class.
 */
package com.jalvelio.change;

public interface ChangeEventVisitor {
    void visit(NewChangeEvent newChangeEvent);

    void visit(UnmodifiedChangeEvent unmodifiedChangeEvent);

    void visit(ModifiedChangeEvent modifiedChangeEvent);

    void visit(RemovedChangeEvent removedChangeEvent);
}
