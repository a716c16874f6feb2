/*
 * Holds the client's encoding preferences in memory as a lazily created singleton backed by one
 * JSON file. load reads whichever fields are present and falls back to defaults field by field.
 * Every setter, and every recorded upload, rewrites the whole file through save. Upload counts are
 * kept per recipe-type key and then per provider digest, with the empty key standing for no recipe
 * type, and statistics reads them back for a set of digests. The panel position is clamped to 0..1
 * both when it is read and when it is set, while the size is stored as given.
 */
package com.cyledex.data_energistics.client.preferences;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingRankingContext;
import com.cyledex.data_energistics.common.menu.patternprovider.PatternProviderClickStatistic;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.neoforged.fml.loading.FMLPaths;

import org.jspecify.annotations.Nullable;

/**
 * The client's pattern encoding preferences, kept in config/data_energistics/pattern_encoding.json:
 * the upload panel's place (percent of the screen), size and pin, the recipe-type toggle, and how
 * often patterns of each recipe type were uploaded to each provider digest.
 */
public final class PatternEncodingClientPreferencesAccess {
    /**
     * The key for uploads made without a ranking context, so all of those counts share one bucket.
     */
    private static final String NO_TYPE = "";
    /**
     * Created on the first get() and never reassigned, so the file is read at most once per run.
     */
    private static @Nullable PatternEncodingClientPreferencesAccess instance;

    private final Path file;
    /**
     * A TreeMap keeps the recipe-type keys sorted, so the saved file lists them in a stable order.
     */
    private final Map<String, Object2LongOpenHashMap<String>> uploads = new TreeMap<>();
    private @Nullable PanelPosition position;
    private @Nullable PanelSize size;
    private boolean pinned;
    /**
     * Defaults to true, matching load, which treats a missing record_recipe_type as enabled.
     */
    private boolean patternSourceEnabled = true;

    private PatternEncodingClientPreferencesAccess(Path file) {
        this.file = file;
    }

    /** The preferences, read from the file on first use; a missing or unreadable file gives defaults. */
    public static PatternEncodingClientPreferencesAccess get() {
        if (instance == null) instance = load(FMLPaths.CONFIGDIR.get().resolve("data_energistics/pattern_encoding.json"));
        return instance;
    }

    static PatternEncodingClientPreferencesAccess load(Path file) {
        var value = new PatternEncodingClientPreferencesAccess(file);
        // A missing file is not an error: the object keeps its defaults, which are not pinned,
        // toggle on, no panel and no counts.
        if (!Files.exists(file)) return value;
        try {
            var json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            value.pinned = json.has("pinned") && json.get("pinned").getAsBoolean();
            value.patternSourceEnabled = !json.has("record_recipe_type") || json.get("record_recipe_type").getAsBoolean();
            // A panel object missing any of its four keys makes get return null and throw, which
            // the catch below turns into a warning.
            if (json.has("panel")) {
                var panel = json.getAsJsonObject("panel");
                // Stored fractions out of range are clamped, so 1.3 is read as 1.0 and -0.2 as
                // 0.0.
                value.position = new PanelPosition(Math.clamp(panel.get("x_percent").getAsFloat(), 0, 1),
                        Math.clamp(panel.get("y_percent").getAsFloat(), 0, 1));
                value.size = new PanelSize(panel.get("width").getAsInt(), panel.get("height").getAsInt());
            }
            if (json.has("uploads")) {
                for (var type : json.getAsJsonObject("uploads").entrySet()) {
                    var counts = new Object2LongOpenHashMap<String>();
                    // A non-object or non-number value throws here, leaving this recipe type and
                    // any later ones unread; types read before it are kept.
                    type.getValue().getAsJsonObject().entrySet().forEach(entry -> counts.put(entry.getKey(), entry.getValue().getAsLong()));
                    value.uploads.put(type.getKey(), counts);
                }
            }
        } catch (IOException | RuntimeException exception) {
            // Parse and type errors land here. Fields already assigned keep their read values, the
            // rest keep their defaults, and the object is still returned.
            Data_Energistics.LOGGER.warn("Could not read pattern encoding preferences {}", file, exception);
        }
        return value;
    }

    public void save() {
        var json = new JsonObject();
        json.addProperty("pinned", pinned);
        json.addProperty("record_recipe_type", patternSourceEnabled);
        // The panel is written only when both position and size are present; otherwise it is left
        // out, and a later load has no panel.
        if (position != null && size != null) {
            var panel = new JsonObject();
            panel.addProperty("x_percent", position.xPercent());
            panel.addProperty("y_percent", position.yPercent());
            panel.addProperty("width", size.width());
            panel.addProperty("height", size.height());
            json.add("panel", panel);
        }
        var all = new JsonObject();
        uploads.forEach((type, counts) -> {
            var entries = new JsonObject();
            // Copying into a TreeMap sorts the digests, so each save lists them in the same order
            // whatever the hash map's iteration order is.
            new TreeMap<>(counts).forEach(entries::addProperty);
            all.add(type, entries);
        });
        // uploads is always written, as an empty object when nothing has been recorded.
        json.add("uploads", all);
        try {
            // Creates the parent folders first, so the first save on a fresh config directory does
            // not fail.
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            // A failed write is only logged. The in-memory values stay changed, and the next save
            // writes all of them again.
            Data_Energistics.LOGGER.warn("Could not write pattern encoding preferences {}", file, exception);
        }
    }

    /** The upload counts under this recipe type of the providers with these digests; never-used ones are left out. */
    public ObjectList<PatternProviderClickStatistic> statistics(@Nullable PatternEncodingRankingContext context, Set<String> digests) {
        // A missing recipe-type bucket means no counts at all, so the result is an empty list.
        var counts = uploads.get(key(context));
        var statistics = new ObjectArrayList<PatternProviderClickStatistic>();
        if (counts == null) return statistics;
        for (var digest : digests) {
            // A fresh Object2LongOpenHashMap returns 0 for an unknown digest, so providers never
            // uploaded to are dropped by the check below.
            long count = counts.getLong(digest);
            if (count > 0) statistics.add(new PatternProviderClickStatistic(digest, count));
        }
        return statistics;
    }

    public void recordUpload(@Nullable PatternEncodingRankingContext context, String providerDigest) {
        // addTo starts a new digest at 0 and adds 1; a third upload of one type to one provider
        // stores 3. Every upload rewrites the file.
        uploads.computeIfAbsent(key(context), ignored -> new Object2LongOpenHashMap<>()).addTo(providerDigest, 1);
        save();
    }

    public Optional<PanelPosition> position() {
        return Optional.ofNullable(position);
    }

    public Optional<PanelSize> size() {
        return Optional.ofNullable(size);
    }

    /**
     * Clamps the position the same way load does, stores the size unchanged and saves at once.
     */
    public void setPanel(float xPercent, float yPercent, int width, int height) {
        position = new PanelPosition(Math.clamp(xPercent, 0, 1), Math.clamp(yPercent, 0, 1));
        size = new PanelSize(width, height);
        save();
    }

    public boolean pinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
        save();
    }

    public boolean patternSourceEnabled() {
        return patternSourceEnabled;
    }

    public void setPatternSourceEnabled(boolean enabled) {
        this.patternSourceEnabled = enabled;
        save();
    }

    private static String key(@Nullable PatternEncodingRankingContext context) {
        return context == null ? NO_TYPE : context.recipeTypeId().toString();
    }

    /** The upload panel's top left corner, as fractions of the screen. */
    public record PanelPosition(float xPercent, float yPercent) {
    }

    /**
     * The panel's width and height, stored and saved exactly as passed, with no bounds applied.
     */
    public record PanelSize(int width, int height) {
    }
}
