/*
 * Lists the flag families, each with an id, a category, a default state and one or more flag-name
 * suffixes. The id is the key for byId and the part FlagEnforcement builds bypass nodes and label
 * keys from; the suffixes feed FlagNames, which tries the canonical one before aliases when
 * building full flag names. The category groups families for inCategory and isBlockInteraction.
 */
package com.tallenor.modules.flags;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The logical flag families. A family groups equivalent
 * `allow-*` / `use-*` suffixes under one id.
 *
 * <p>Suffix order is canonical-first: the first suffix is the canonical name;
 * later suffixes are aliases that are still honoured.
 */
public enum FlagFamily {

    /**
     * The thirteen INTERACTION families each carry a use- suffix; five of them (crafting,
     * smithing, cartography, brewing, enchanting) also honour a shorter alias such as
     * use-crafting.
     */
    TRAPDOORS("trapdoors", FlagCategory.INTERACTION, FlagState.ALLOW,
            "use-trapdoors"),
    DOORS("doors", FlagCategory.INTERACTION, FlagState.ALLOW,
            "use-doors"),
    FURNACES("furnaces", FlagCategory.INTERACTION, FlagState.ALLOW,
            "use-furnaces"),
    CRAFTING_TABLES("crafting-tables", FlagCategory.INTERACTION, FlagState.ALLOW,
            "use-crafting-tables", "use-crafting"),
    ANVILS("anvils", FlagCategory.INTERACTION, FlagState.ALLOW,
            "use-anvils"),
    STONECUTTERS("stonecutters", FlagCategory.INTERACTION, FlagState.ALLOW,
            "use-stonecutters"),
    SMITHING_TABLES("smithing-tables", FlagCategory.INTERACTION, FlagState.ALLOW,
            "use-smithing-tables", "use-smithing"),
    GRINDSTONES("grindstones", FlagCategory.INTERACTION, FlagState.ALLOW,
            "use-grindstones"),
    LOOMS("looms", FlagCategory.INTERACTION, FlagState.ALLOW,
            "use-looms"),
    CARTOGRAPHY_TABLES("cartography-tables", FlagCategory.INTERACTION, FlagState.ALLOW,
            "use-cartography-tables", "use-cartography"),
    BREWING_STANDS("brewing-stands", FlagCategory.INTERACTION, FlagState.ALLOW,
            "use-brewing-stands", "use-brewing"),
    ENCHANTING_TABLES("enchanting-tables", FlagCategory.INTERACTION, FlagState.ALLOW,
            "use-enchanting-tables", "use-enchanting"),
    BARRELS("barrels", FlagCategory.INTERACTION, FlagState.ALLOW,
            "use-barrels"),
    /**
     * From here on each suffix equals the id itself and no family has an alias.
     */
    PLACE_BOATS("place-boats", FlagCategory.VEHICLE, FlagState.ALLOW,
            "place-boats"),
    USE_BOATS("use-boats", FlagCategory.VEHICLE, FlagState.ALLOW,
            "use-boats"),
    PLACE_MINECARTS("place-minecarts", FlagCategory.VEHICLE, FlagState.ALLOW,
            "place-minecarts"),
    USE_MINECARTS("use-minecarts", FlagCategory.VEHICLE, FlagState.ALLOW,
            "use-minecarts"),
    USE_ELYTRA("use-elytra", FlagCategory.MOVEMENT, FlagState.ALLOW,
            "use-elytra"),
    /**
     * Only ALLOW_PETS and CHEST_USE_EXCEPTION default to DENY; every other family defaults to
     * ALLOW.
     */
    ALLOW_PETS("allow-pets", FlagCategory.ENTITY, FlagState.DENY,
            "allow-pets"),
    CLEARLAGG_MOB_DESPAWN("clearlagg-mob-despawn", FlagCategory.ENTITY, FlagState.ALLOW,
            "clearlagg-mob-despawn"),
    CHEST_USE_EXCEPTION("chest-use-exception", FlagCategory.EXCEPTION, FlagState.DENY,
            "chest-use-exception");

    /**
     * Built once at class load; toUnmodifiableMap throws on a repeated key, so two constants
     * sharing an id would stop the enum from initialising.
     */
    private static final Map<String, FlagFamily> BY_ID = Arrays.stream(values())
            .collect(Collectors.toUnmodifiableMap(FlagFamily::id, Function.identity()));

    private final String id;
    private final FlagCategory category;
    private final FlagState defaultState;
    private final List<String> suffixes;

    FlagFamily(String id, FlagCategory category, FlagState defaultState, String... suffixes) {
        this.id = id;
        this.category = category;
        this.defaultState = defaultState;
        // Every constant passes at least one suffix, which keeps canonicalSuffix from failing on
        // an empty list.
        this.suffixes = List.of(suffixes);
    }

    public String id() {
        return id;
    }

    public FlagCategory category() {
        return category;
    }

    public FlagState defaultState() {
        return defaultState;
    }

    /** Canonical-first suffix list. Never empty. */
    public List<String> suffixes() {
        return suffixes;
    }

    public String canonicalSuffix() {
        return suffixes.getFirst();
    }

    public boolean isBlockInteraction() {
        return category == FlagCategory.INTERACTION;
    }

    public static Optional<FlagFamily> byId(String id) {
        if (id == null) {
            return Optional.empty();
        }
        // The id is trimmed and lowercased first, so " Doors " finds DOORS; a null or unknown id
        // gives an empty Optional.
        return Optional.ofNullable(BY_ID.get(id.trim().toLowerCase(Locale.ROOT)));
    }

    public static List<String> ids() {
        return Arrays.stream(values()).map(FlagFamily::id).toList();
    }

    public static List<FlagFamily> inCategory(FlagCategory category) {
        // Declaration order is kept: VEHICLE yields PLACE_BOATS, USE_BOATS, PLACE_MINECARTS,
        // USE_MINECARTS.
        return Arrays.stream(values()).filter(f -> f.category == category).toList();
    }
}
