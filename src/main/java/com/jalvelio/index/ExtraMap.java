/*
 * An immutable attribute map whose text form is name=value pairs joined by commas, and which parse
 * reads back.
 */
package com.jalvelio.index;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * An entry's attributes beside its path and time, such as its permissions.
 */
public final class ExtraMap {
    /**
     * Shared instance with no attributes; parse returns it for empty text because the splitter
     * rejects an empty string that has no '='.
     */
    private static final ExtraMap EMPTY = new ExtraMap(ImmutableMap.<String, String>of());
    private static final Joiner.MapJoiner JOINER = Joiner.on(',').withKeyValueSeparator("=");
    private static final Splitter.MapSplitter SPLITTER = Splitter.on(',').withKeyValueSeparator('=');

    private final Map<String, String> attributes;

    public ExtraMap(Map<String, String> attributes) {
        this.attributes = ImmutableMap.copyOf(attributes);
    }

    public static ExtraMap empty() {
        return EMPTY;
    }

    /**
     * Reads what {@link #toString()} writes.
     */
    public static ExtraMap parse(String text) {
        // Text such as permissions=rwxr-x--- gives one attribute; a pair without exactly one '='
        // or a repeated name makes the splitter throw IllegalArgumentException.
        return text.isEmpty() ? EMPTY : new ExtraMap(SPLITTER.split(text));
    }

    /**
     * The attributes as <code>name=value,name=value</code>.
     */
    @Override
    public String toString() {
        return JOINER.join(attributes);
    }
}
