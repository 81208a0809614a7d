package com.tallenor.util;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/** Turns message text into what players see: placeholders filled, {@code &} colour codes applied. */
public final class Text {

    private Text() {
    }

    /**
     * Fills {@code %name%} placeholders.
     *
     * @param text the text, possibly {@code null}
     * @param placeholders placeholder name to value
     * @return the filled text
     */
    public static String replace(String text, Map<String, String> placeholders) {
        String result = text == null ? "" : text;
        if (placeholders != null) {
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                result = result.replace("%" + entry.getKey() + "%", String.valueOf(entry.getValue()));
            }
        }
        return result;
    }

    /**
     * Turns text with {@code &} colour codes into a component.
     *
     * @param text the text
     * @return the component
     */
    public static Component component(String text) {
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text == null ? "" : text);
    }
}
