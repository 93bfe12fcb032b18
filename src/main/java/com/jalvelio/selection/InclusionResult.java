/*
 * Answer of a selection test; Partial marks a folder that has selected entries below it.
 */
package com.jalvelio.selection;

public enum InclusionResult {
    Yes, No, Partial
}
