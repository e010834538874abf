// Stand-in for Minecraft 1.21.1's Language: en_us.json of every namespace in the resource packs; an unknown key shows as the key.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ReloadableResourceManager;

public final class Language {
    private static Language instance = new Language(Map.of());

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static Language getInstance() {
        return instance;
    }

    /** Lower-priority packs load first, so a higher pack's text wins. */
    public static void load(ReloadableResourceManager manager) {
        Map<String, String> entries = new HashMap<>();
        for (String namespace : manager.getNamespaces()) {
            List<Resource> stack = manager.getResourceStack(ResourceLocation.fromNamespaceAndPath(namespace, "lang/en_us.json"));
            for (Resource resource : stack) {
                try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        entries.put(e.getKey(), e.getValue().getAsString());
                    }
                } catch (Exception e) {
                    System.err.println("Skipping language file of " + resource.sourcePackId() + ": " + e);
                }
            }
        }
        instance = new Language(entries);
    }

    public String format(String key, Object... args) {
        String pattern = entries.get(key);
        if (pattern == null) return key;
        try {
            // String.format accepts every Java conversion; Minecraft's translated text understands
            // only %s, %1$s-style and %%.
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }
}
