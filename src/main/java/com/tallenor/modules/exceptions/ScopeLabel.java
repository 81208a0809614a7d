package com.tallenor.modules.exceptions;

import com.tallenor.config.Messages;
import com.tallenor.modules.flags.ScopeResolution;

import org.bukkit.command.CommandSender;

/**
 * How an exception's scope is shown in the dashboard and in text command output, so both use the
 * same wording.
 */
public final class ScopeLabel {

    private ScopeLabel() {
    }

    /**
     * Blank shows as unknown and global as the open world; any other scope is shown exactly as
     * stored, untranslated.
     */
    public static String of(Messages messages, CommandSender viewer, String scope) {
        if (scope == null || scope.isBlank()) {
            return messages.text(viewer, "exception.scope-unknown");
        }
        if (ScopeResolution.isGlobal(scope)) {
            return messages.text(viewer, "exception.scope-open-world");
        }
        return scope;
    }
}
