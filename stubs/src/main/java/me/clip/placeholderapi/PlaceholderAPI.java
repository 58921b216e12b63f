/*
 * Stand-in for PlaceholderAPI: the registered expansions by identifier, and the filling of
 * %identifier_params% in a text through them. A placeholder that no expansion fills stays as it is.
 */
package me.clip.placeholderapi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new LinkedHashMap<>();

    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = EXPANSIONS.get(matcher.group(1).toLowerCase());
            String value = expansion == null ? null : expansion.onPlaceholderRequest(player, matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Registers an expansion, unless one has its identifier already.
     */
    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        return EXPANSIONS.putIfAbsent(expansion.getIdentifier().toLowerCase(), expansion) == null;
    }

    /**
     * Drops the expansions whose classes a plug-in's class loader holds, as when that plug-in is
     * disabled.
     */
    public static void unregisterAll(ClassLoader loader) {
        EXPANSIONS.values().removeIf(expansion -> expansion.getClass().getClassLoader() == loader);
    }
}
