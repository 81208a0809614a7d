package com.tallenor.modules.flags;

/** High-level grouping used to label flags and select enforcement paths. */
public enum FlagCategory {
    /**
     * Each id is the lowercase label for its category. FlagFamily.isBlockInteraction tests for
     * INTERACTION.
     */
    INTERACTION("interaction"),
    VEHICLE("vehicle"),
    MOVEMENT("movement"),
    ENTITY("entity"),
    EXCEPTION("exception");

    private final String id;

    FlagCategory(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
