package com.tallenor.modules.flags;

import com.sk89q.worldguard.protection.flags.StateFlag;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * The outcome of flag registration: which families produced a usable
 * {@link StateFlag} and the report recorded for each family.
 */
public final class RegisteredFlags {

    private final Map<FlagFamily, StateFlag> flags;
    private final Map<FlagFamily, FlagReport> reports;

    public RegisteredFlags(Map<FlagFamily, StateFlag> flags, Map<FlagFamily, FlagReport> reports) {
        // The EnumMap copies keep later changes to the caller's maps from showing here. new
        // EnumMap<>(Map) throws IllegalArgumentException on an empty map that is not itself an
        // EnumMap, so pass EnumMaps, as none() does, or non-empty maps.
        this.flags = Collections.unmodifiableMap(new EnumMap<>(flags));
        this.reports = Collections.unmodifiableMap(new EnumMap<>(reports));
    }

    /** An empty result with no flags and no reports. */
    public static RegisteredFlags none() {
        return new RegisteredFlags(new EnumMap<>(FlagFamily.class), new EnumMap<>(FlagFamily.class));
    }

    /** The flag for a family, or null when that family has no registered flag. */
    public StateFlag flag(FlagFamily family) {
        return family == null ? null : flags.get(family);
    }

    /** True when a single family's flag is usable. */
    public boolean isUsable(FlagFamily family) {
        return flag(family) != null;
    }

    /** The report for one family, if one was recorded. */
    public Optional<FlagReport> report(FlagFamily family) {
        return Optional.ofNullable(reports.get(family));
    }

    /** All reports in declaration order: usable and failed families together. */
    public List<FlagReport> reports() {
        // Walking the enum values fixes declaration order however the reports map was built.
        return Arrays.stream(FlagFamily.values())
                .map(reports::get)
                .filter(Objects::nonNull)
                .toList();
    }

    /** Count of families whose flag is usable. */
    public int usableCount() {
        return flags.size();
    }

    /** The reports for non-disabled families that did not end usable, in declaration order. */
    public List<FlagReport> failures() {
        return reports().stream()
                .filter(report -> report.status() != FlagStatus.DISABLED && !report.isUsable())
                .toList();
    }

    /** WorldGuard name of a family's flag, or null when it is not registered. */
    public String name(FlagFamily family) {
        StateFlag flag = flag(family);
        return flag == null ? null : flag.getName();
    }
}
