// Stand-in for Minecraft's Language: the en_us translations of the loaded mods, read from their
// assets/<modid>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;

public class Language {
    private static Language instance;

    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = Map.copyOf(translations);
    }

    public static synchronized Language getInstance() {
        // Built once from the mods' en_us.json files and then kept; in Minecraft the client
        // replaces this instance when the player changes language.
        if (instance == null) {
            Map<String, String> loaded = new HashMap<>();
            for (ModContainer mod : ModList.get().getMods()) {
                var file = Language.class.getClassLoader().getResourceAsStream("assets/" + mod.getModId() + "/lang/en_us.json");
                if (file == null) continue;
                try (var reader = new InputStreamReader(file, StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                            .forEach(entry -> loaded.put(entry.getKey(), entry.getValue().getAsString()));
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
            instance = new Language(loaded);
        }
        return instance;
    }

    public boolean has(String key) {
        return translations.containsKey(key);
    }

    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }

    /** The text as one line in display order (the stand-in knows left-to-right text only). */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        return FormattedCharSequence.forward(text.getString());
    }
}
