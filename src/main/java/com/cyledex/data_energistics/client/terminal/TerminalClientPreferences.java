/*
 * Loads and saves one JSON file under the config directory. The file holds window geometry for
 * each screen id, plus settings shared by every screen: shift-click routing, sort, filter,
 * direction and disabled key types. load builds an instance with defaults, then overlays whatever
 * the file holds. save rewrites the whole file but replaces only this screen's entry in the
 * screens object it read. Entries of other screens are therefore written back as they were at load
 * time, and any changes another instance saved in between are lost.
 */
package com.cyledex.data_energistics.client.terminal;

import com.cyledex.data_energistics.Data_Energistics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/// JSON window layout persisted independently for each terminal screen id.
@NullMarked
public final class TerminalClientPreferences {
    private static final Path FILE =
            FMLPaths.CONFIGDIR.get().resolve("data_energistics/player_terminal.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final String screenId;
    /**
     * Whole screens object read from the file, kept so that save writes other screen ids' entries
     * back unchanged.
     */
    private JsonObject screens = new JsonObject();
    /**
     * Position as a fraction from 0 to 1; load clamps stored values into that range.
     */
    public float xPercent = 0.047058824F;
    public float yPercent = 0.11111111F;
    public int width = 176;
    public int height = 168;
    public boolean folded = true;
    public boolean open = true;
    /**
     * Null until a saved upload entry is read or a caller sets one; save writes the upload object
     * only when it is non-null.
     */
    public @Nullable UploadPanel uploadPanel;
    public boolean shiftClickToNetwork;
    public String sort = "name", filter = "all";
    public boolean descending;
    public final ObjectOpenHashSet<String> disabledKeyTypes = new ObjectOpenHashSet<>();

    private TerminalClientPreferences(String screenId) {
        this.screenId = screenId;
    }

    public static TerminalClientPreferences load(String screenId) {
        var value = new TerminalClientPreferences(screenId);
        // A missing file yields the defaults without logging anything.
        if (!Files.exists(FILE)) return value;
        try {
            var json = JsonParser.parseString(Files.readString(FILE, StandardCharsets.UTF_8)).getAsJsonObject();
            if (json.has("screens")) value.screens = json.getAsJsonObject("screens");
            // getAsJsonObject returns null for an absent member, so an id with no saved entry
            // keeps the default geometry.
            var window = value.screens.getAsJsonObject(screenId);
            if (window != null) {
                value.xPercent = Math.clamp(window.get("x_percent").getAsFloat(), 0, 1);
                value.yPercent = Math.clamp(window.get("y_percent").getAsFloat(), 0, 1);
                // A missing key makes get return null and the chained call throw, which jumps to
                // the catch; fields assigned before that keep their loaded values.
                value.width = window.get("width").getAsInt(); value.height = window.get("height").getAsInt();
                value.folded = window.get("folded").getAsBoolean(); value.open = window.get("open").getAsBoolean();
                if (window.has("upload")) {
                    var upload = window.getAsJsonObject("upload");
                    value.uploadPanel = new UploadPanel(Math.clamp(upload.get("x_percent").getAsFloat(), 0, 1),
                            Math.clamp(upload.get("y_percent").getAsFloat(), 0, 1), upload.get("width").getAsInt(), upload.get("height").getAsInt());
                }
            }
            if (json.has("shift_click_to_network")) value.shiftClickToNetwork = json.get("shift_click_to_network").getAsBoolean();
            if (json.has("sort")) value.sort = json.get("sort").getAsString();
            if (json.has("filter")) value.filter = json.get("filter").getAsString();
            if (json.has("descending")) value.descending = json.get("descending").getAsBoolean();
            if (json.has("disabled_key_types"))
                for (JsonElement element : json.getAsJsonArray("disabled_key_types")) value.disabledKeyTypes.add(element.getAsString());
        } catch (IOException | RuntimeException e) {
            Data_Energistics.LOGGER.warn("Cannot load player terminal preferences from {}", FILE, e);
        }
        return value;
    }

    public void save() {
        var window = new JsonObject();
        window.addProperty("x_percent", xPercent); window.addProperty("y_percent", yPercent);
        window.addProperty("width", width); window.addProperty("height", height);
        window.addProperty("folded", folded); window.addProperty("open", open);
        if (uploadPanel != null) {
            var upload = new JsonObject();
            upload.addProperty("x_percent", uploadPanel.xPercent()); upload.addProperty("y_percent", uploadPanel.yPercent());
            upload.addProperty("width", uploadPanel.width()); upload.addProperty("height", uploadPanel.height());
            window.add("upload", upload);
        }
        // add replaces any existing member with the same name, so repeated saves keep a single
        // entry per screen id.
        screens.add(screenId, window);
        var json = new JsonObject();
        json.addProperty("shift_click_to_network", shiftClickToNetwork);
        json.addProperty("sort", sort); json.addProperty("filter", filter); json.addProperty("descending", descending);
        var keys = new JsonArray();
        // Sorting keeps the written array order stable, whatever the hash set's iteration order
        // is.
        disabledKeyTypes.stream().sorted().forEach(keys::add);
        json.add("disabled_key_types", keys);
        json.add("screens", screens);
        // The parent directory is created first because the file sits in a subfolder of the config
        // directory; write failures are logged, not thrown.
        try { Files.createDirectories(FILE.getParent()); Files.writeString(FILE, GSON.toJson(json)+System.lineSeparator(), StandardCharsets.UTF_8); }
        catch (IOException e) { Data_Energistics.LOGGER.warn("Cannot save player terminal preferences to {}", FILE, e); }
    }

    public record UploadPanel(float xPercent, float yPercent, int width, int height) {}
}
