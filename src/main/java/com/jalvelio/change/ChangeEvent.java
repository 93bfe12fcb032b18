/*
 * An event of a change list, handled by passing itself to a ChangeEventVisitor.
 */
package com.jalvelio.change;

public interface ChangeEvent {

    void accept(ChangeEventVisitor visitor);
}
