/*
 * A message with a severity; toString returns the message alone, without its level.
 */
package com.jalvelio.common.issue;

public class Issue {
    public enum Level {
        /**
         * Declared lowest first, so comparing by ordinal ranks fatal above warning.
         */
        warning, fatal
    }

    private final Level level;
    private final String message;

    public Issue(Level level, String message) {
        this.level = level;
        this.message = message;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return message;
    }
}
