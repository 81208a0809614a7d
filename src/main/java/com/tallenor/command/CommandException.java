/*
 * A checked exception that a command throws to stop with a localized reply. The message key also
 * serves as the exception message, and the command base sends the key with its placeholders to the
 * sender.
 */
package com.tallenor.command;

import java.util.Map;

/** A failure a player should be told about, carrying the message key to show them. */
public final class CommandException extends Exception {

    private static final long serialVersionUID = 1L;

    private final transient String messageKey;
    private final transient Map<String, String> placeholders;

    public CommandException(String messageKey) {
        this(messageKey, Map.of());
    }

    public CommandException(String messageKey, Map<String, String> placeholders) {
        super(messageKey);
        this.messageKey = messageKey;
        // Null placeholders become an empty map, and any other map is copied immutably.
        this.placeholders = placeholders == null ? Map.of() : Map.copyOf(placeholders);
    }

    public String messageKey() {
        return messageKey;
    }

    public Map<String, String> placeholders() {
        return placeholders;
    }
}
