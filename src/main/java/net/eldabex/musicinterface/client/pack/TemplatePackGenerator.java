/*
 * Builds a resource-pack template folder, "MusicInterface Template", under the game directory's
 * resourcepacks folder, with folders for custom sounds and cover images. It writes pack.mcmeta,
 * sounds.json and music_data.json, and copies an example cover, each only when that file is
 * absent. Running it again therefore restores missing pieces without overwriting files the user
 * has edited. It needs a running client, because it reads the game directory and the built-in
 * cover through the Minecraft instance.
 */
package net.eldabex.musicinterface.client.pack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/**
 * Utility to generate a resource pack template inside the Minecraft instance's resourcepacks folder,
 * with the folders and example files to drop custom tracks into.
 */
public final class TemplatePackGenerator {
    /**
     * Pretty printing keeps the generated JSON readable for users who edit it by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private TemplatePackGenerator() {
    }

    /**
     * Returns the pack root. Any IOException propagates, and files written before the failure stay
     * in place, so a later call writes only the ones still missing.
     */
    public static Path generateOrUpdateTemplatePack() throws IOException {
        Path gameDir = Minecraft.getInstance().gameDirectory.toPath();
        Path root = gameDir.resolve("resourcepacks").resolve("MusicInterface Template");

        Path assets = root.resolve("assets").resolve("musicinterface");
        Path soundsDir = assets.resolve("sounds").resolve("custom");
        Path coversDir = assets.resolve("textures").resolve("covers");

        // createDirectories also creates the root and assets parents and is a no-op for folders
        // that already exist, so the writes below always have their directories.
        Files.createDirectories(soundsDir);
        Files.createDirectories(coversDir);

        // pack.mcmeta
        Path mcmetaPath = root.resolve("pack.mcmeta");
        if (!Files.exists(mcmetaPath)) {
            String mcmeta = """
                    {
                      "pack": {
                        "pack_format": 34,
                        "description": "Music Interface Template"
                      }
                    }
                    """;
            Files.writeString(mcmetaPath, mcmeta);
        }

        // sounds.json template
        Path soundsJson = assets.resolve("sounds.json");
        if (!Files.exists(soundsJson)) {
            JsonObject sounds = new JsonObject();
            JsonObject entry = new JsonObject();
            JsonArray arr = new JsonArray();
            JsonObject snd = new JsonObject();
            // Sound names are relative to the 'sounds/' folder, so no leading 'sounds/'
            final String key = "custom/example_track";
            snd.addProperty("name", "musicinterface:" + key);
            // Streaming reads the file from disk while it plays instead of loading it whole, which
            // suits long music tracks.
            snd.addProperty("stream", true);
            arr.add(snd);
            entry.add("sounds", arr);
            // The result is {"custom/example_track": {"sounds": [{"name":
            // "musicinterface:custom/example_track", "stream": true}]}}.
            sounds.add(key, entry);
            try (Writer w = Files.newBufferedWriter(soundsJson)) {
                GSON.toJson(sounds, w);
            }
        }

        // music_data.json template
        Path musicDataJson = assets.resolve("music_data.json");
        if (!Files.exists(musicDataJson)) {
            // Top-level array with one object per track; the template holds a single example
            // entry.
            JsonArray musicData = new JsonArray();
            JsonObject t = new JsonObject();
            t.addProperty("id", "example_track");
            t.addProperty("title", "Example Track");
            t.addProperty("author", "Unknown");
            t.addProperty("album", "MusicInterface Template");
            // references the sounds.json key: custom/example_track
            t.addProperty("sound", "musicinterface:custom/example_track");
            // Cover used by the UI to display album art
            t.addProperty("cover", "musicinterface:textures/covers/example_track.png");
            t.addProperty("enabled", true);
            t.addProperty("weight", 1);
            musicData.add(t);
            try (Writer w = Files.newBufferedWriter(musicDataJson)) {
                GSON.toJson(musicData, w);
            }
        }

        // Provide a default example cover by copying the built-in fallback
        Path exampleCover = coversDir.resolve("example_track.png");
        if (!Files.exists(exampleCover)) {
            // getResourceOrThrow throws if the built-in fallback cover can't be found, and
            // try-with-resources closes the opened stream.
            try (var in = Minecraft.getInstance().getResourceManager().getResourceOrThrow(
                    ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/fallback_cover.png")
            ).open()) {
                // Files.copy without options refuses an existing target, and the existence check
                // above avoids that case.
                Files.copy(in, exampleCover);
            }
        }

        return root;
    }
}
