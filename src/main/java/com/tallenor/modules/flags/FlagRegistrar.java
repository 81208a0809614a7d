package com.tallenor.modules.flags;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagConflictException;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Registers TalleNor's WorldGuard flags with the flag registry.
 *
 * <p>This must run from {@code onLoad()}: WorldGuard closes its registry once it
 * enables, and a custom flag registered after that point is rejected.
 *
 * <p>Flags are resolved by walking each family's candidate names, reusing any state flag already
 * registered under one of them, before registering a new flag under the canonical name.
 * A flag whose name belongs to a different type, or whose registration fails for any other reason,
 * is recorded and switched off for that family: TalleNor then starts cleanly and reports the
 * layout it could not use, and every check against that family allows.
 */
public final class FlagRegistrar {

    /**
     * Static helper only; it is never instantiated.
     */
    private FlagRegistrar() {
    }

    /**
     * Registers every enabled family and reports the outcome of each. A registry that cannot be
     * reached leaves every family switched off (so every check allows) rather than keeping the
     * plugin from starting at all.
     */
    public static RegisteredFlags register(FlagSettings settings, Logger logger) {
        // Only families that end up with a usable flag go into this map, so its size is the count
        // of active flags logged below.
        Map<FlagFamily, StateFlag> flags = new EnumMap<>(FlagFamily.class);
        Map<FlagFamily, FlagReport> reports = new EnumMap<>(FlagFamily.class);

        FlagRegistry registry;
        // A missing or mismatched WorldGuard shows up as a LinkageError such as
        // NoClassDefFoundError, not an exception, so both are caught to keep startup going.
        try {
            registry = WorldGuard.getInstance().getFlagRegistry();
        } catch (RuntimeException | LinkageError failure) {
            logger.log(Level.SEVERE, "WorldGuard's flag registry is unavailable. No TalleNor flag is"
                    + " registered and every TalleNor check will allow.", failure);
            // Every family gets an ERROR report here, including ones switched off in config, so
            // the report map always covers all families.
            for (FlagFamily family : FlagFamily.values()) {
                reports.put(family, new FlagReport(family, settings.canonicalName(family),
                        FlagStatus.ERROR, settings.defaultState(family), "WorldGuard registry unavailable"));
            }
            // The flag map is empty here, so every check allows.
            return new RegisteredFlags(flags, reports);
        }

        for (FlagFamily family : FlagFamily.values()) {
            if (!settings.isEnabled(family)) {
                reports.put(family, FlagReport.ok(family, settings.canonicalName(family),
                        FlagStatus.DISABLED, settings.defaultState(family)));
                continue;
            }
            reports.put(family, registerFamily(registry, settings, family, flags, logger));
        }

        // Active flags against enabled families. For example, "Registered 3 of 5" means two
        // enabled families ended in a conflict or an error.
        logger.info("Registered " + flags.size() + " of " + settings.enabledFamilies().size()
                + " enabled WorldGuard flag(s) under prefix '" + settings.prefix() + "'.");
        return new RegisteredFlags(flags, reports);
    }

    private static FlagReport registerFamily(FlagRegistry registry, FlagSettings settings, FlagFamily family,
            Map<FlagFamily, StateFlag> flags, Logger logger) {
        List<String> candidates = settings.candidates(family);
        FlagState defaultState = settings.defaultState(family);

        // First pass: reuse anything already registered under a candidate name.
        String blockedBy = null;
        // Candidates are tried in order, and the first state flag found wins. It may sit under a
        // legacy name rather than the canonical one, and the report then carries that name.
        for (String name : candidates) {
            Flag<?> existing = registry.get(name);
            if (existing == null) {
                continue;
            }
            // An adopted flag was built elsewhere, so its own default need not match the
            // defaultState recorded in the report.
            if (existing instanceof StateFlag stateFlag) {
                flags.put(family, stateFlag);
                return FlagReport.ok(family, name, FlagStatus.REUSED, defaultState);
            }
            // Taken by a non-state flag: note it, keep looking for a free candidate.
            if (blockedBy == null) {
                // Only the first blocked name is remembered; later ones are ignored.
                blockedBy = name;
            }
        }

        // Second pass: register under the canonical name.
        String canonical = candidates.isEmpty() ? settings.canonicalName(family) : candidates.getFirst();
        // Only a blocked canonical name stops registration here. A legacy candidate taken by
        // another type does not.
        if (canonical.equals(blockedBy)) {
            // The canonical name belongs to a different flag type, so there is no usable candidate.
            // Switch this family off: every check against it then allows, and startup is not aborted.
            logger.warning("Flag '" + canonical + "' is already registered by another plugin as a different"
                    + " flag type. TalleNor leaves family '" + family.id() + "' switched off; checks against"
                    + " it will allow. Change flags.prefix in config.yml to claim a free name.");
            return new FlagReport(family, canonical, FlagStatus.CONFLICT, defaultState,
                    "name taken by a non-state flag");
        }

        // StateFlag's default is a boolean, true meaning allow. defaultState() never returns
        // UNSET, so only ALLOW yields true.
        StateFlag flag = new StateFlag(canonical, defaultState == FlagState.ALLOW);

        try {
            // This can still conflict even though the first pass found nothing under this name.
            registry.register(flag);
            flags.put(family, flag);
            return FlagReport.ok(family, canonical, FlagStatus.REGISTERED, defaultState);
        } catch (FlagConflictException conflict) {
            // The name is taken after all: adopt it if it is a state flag,
            // otherwise this family is switched off so every check allows.
            Flag<?> existing = registry.get(canonical);
            if (existing instanceof StateFlag stateFlag) {
                flags.put(family, stateFlag);
                return FlagReport.ok(family, canonical, FlagStatus.REUSED, defaultState);
            }
            logger.warning("Flag '" + canonical + "' conflicts with a flag of a different type registered by"
                    + " another plugin. TalleNor leaves family '" + family.id() + "' switched off; checks"
                    + " against it will allow.");
            // getMessage() may be null; the record then stores an empty detail.
            return new FlagReport(family, canonical, FlagStatus.CONFLICT, defaultState, conflict.getMessage());
        } catch (IllegalStateException tooLate) {
            // The registry is closed, so registration ran too late.
            logger.severe("Flag '" + canonical + "' could not be registered because WorldGuard's registry is"
                    + " already closed. Custom flags can only be added during onLoad(); if you reloaded"
                    + " TalleNor with a plugin manager, restart the server instead.");
            // Reported as REGISTRY_CLOSED rather than ERROR. This catch has to stay above the
            // RuntimeException catch, which would otherwise cover it.
            return new FlagReport(family, canonical, FlagStatus.REGISTRY_CLOSED, defaultState, tooLate.getMessage());
        } catch (RuntimeException failure) {
            logger.log(Level.WARNING, "Flag '" + canonical + "' could not be registered. TalleNor leaves family '"
                    + family.id() + "' switched off; checks against it will allow.", failure);
            // String.valueOf turns a null message into the text "null" instead of an empty detail.
            return new FlagReport(family, canonical, FlagStatus.ERROR, defaultState, String.valueOf(failure.getMessage()));
        }
    }
}
