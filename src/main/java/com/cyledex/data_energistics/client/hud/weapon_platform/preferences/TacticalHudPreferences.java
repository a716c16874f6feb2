/*
 * Keeps each HUD module's style in memory, backed by a pretty-printed JSON file in the config
 * directory, and merges it with the platform's current HUD settings on read. STYLES is filled at
 * class load from per-module defaults overlaid with the file's contents. get layers visibility and
 * field masks from the displayed settings on top and caches the result in EFFECTIVE. set replaces
 * a style, drops its cached entry, bumps the revision and rewrites the whole file.
 */
package com.cyledex.data_energistics.client.hud.weapon_platform.preferences;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.client.weapon.platform.PlatformClientState;
import com.cyledex.data_energistics.common.weapon.platform.model.HudModule;
import com.cyledex.data_energistics.common.weapon.platform.storage.PlatformHudSettings;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Locale;

import lombok.experimental.UtilityClass;

import net.neoforged.fml.loading.FMLPaths;

@UtilityClass
public class TacticalHudPreferences {
    private static final Path FILE = FMLPaths.CONFIGDIR.get()
            .resolve("data_energistics")
            .resolve("tactical_hud.json");
    /**
     * Modules are stored under their lower-case enum names. On decode, keys that match no module
     * are dropped; on encode, every present module is written.
     */
    private static final Codec<EnumMap<HudModule, HudModuleStyle>> CODEC = Codec.unboundedMap(
            Codec.STRING, HudModuleStyle.CODEC
    ).xmap(values -> {
        var styles = new EnumMap<HudModule, HudModuleStyle>(HudModule.class);
        for (var module : HudModule.values()) {
            var style = values.get(module.name().toLowerCase(Locale.ROOT));
            if (style != null) styles.put(module, style);
        }
        return styles;
    }, values -> {
        var styles = new Object2ObjectOpenHashMap<String, HudModuleStyle>(values.size());
        values.forEach((module, style) -> styles.put(module.name().toLowerCase(Locale.ROOT), style));
        return styles;
    });
    /**
     * Holds an entry for every module, since load seeds defaults before reading the file, so get
     * can call toBuilder on the lookup without a null check.
     */
    private static final EnumMap<HudModule, HudModuleStyle> STYLES = load();
    // Stored styles combined with the currently displayed HUD settings; rebuilt when the settings change.
    private static final EnumMap<HudModule, HudModuleStyle> EFFECTIVE = new EnumMap<>(HudModule.class);
    private static PlatformHudSettings displayed = PlatformHudSettings.DEFAULT;
    /**
     * Incremented on every set, so callers can compare it with a value they stored earlier to
     * notice style changes.
     */
    private static long revision;

    /**
     * Rebuilds lazily. When the snapshot's HUD settings are not equal to displayed, the whole
     * cache is cleared. A module missing from the cache is rebuilt from its stored style, with
     * visibility and the field mask at the module's ordinal taken from the settings.
     */
    public HudModuleStyle get(HudModule module) {
        var settings = PlatformClientState.snapshot.systems().hud();
        if (!displayed.equals(settings)) {
            displayed = settings;
            EFFECTIVE.clear();
        }
        return EFFECTIVE.computeIfAbsent(module, entry -> STYLES.get(entry).toBuilder()
                .visible(displayed.visible(entry))
                .fields(displayed.fields().getInt(entry.ordinal()))
                .build()
        );
    }

    public long revision() {
        return revision;
    }

    /**
     * The in-memory change and revision bump happen before writing, so a failed write only logs a
     * warning and the new style stays active for this session.
     */
    public void set(HudModule module, HudModuleStyle style) {
        STYLES.put(module, style);
        EFFECTIVE.remove(module);
        revision++;
        try {
            Files.createDirectories(FILE.getParent());
            var json = CODEC.encodeStart(JsonOps.INSTANCE, STYLES).getOrThrow();
            var text = new GsonBuilder().setPrettyPrinting().create().toJson(json);
            Files.writeString(FILE, text + "\n", StandardCharsets.UTF_8);
        } catch (IOException failure) {
            Data_Energistics.LOGGER.warn("Unable to save tactical HUD preferences to {}", FILE, failure);
        }
    }

    /**
     * Goes through set, so the default appearance is also persisted and the revision bumped.
     */
    public void resetAppearance(HudModule module) {
        set(module, defaults(module));
    }

    /**
     * putAll runs only after getOrThrow succeeds. Unreadable or invalid JSON therefore leaves
     * every module at its defaults, while a valid file that lacks some modules keeps defaults just
     * for those.
     */
    private EnumMap<HudModule, HudModuleStyle> load() {
        var styles = new EnumMap<HudModule, HudModuleStyle>(HudModule.class);
        for (var module : HudModule.values()) styles.put(module, defaults(module));
        if (Files.isRegularFile(FILE)) {
            try {
                styles.putAll(CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                        Files.readString(FILE, StandardCharsets.UTF_8)
                )).getOrThrow());
            } catch (IOException | RuntimeException failure) {
                Data_Energistics.LOGGER.warn("Unable to load tactical HUD preferences from {}", FILE, failure);
            }
        }
        return styles;
    }

    /**
     * Builder values not set here stay at zero or false; for example, the compass gets background
     * 0 and border width 0, and only targets use relation colours. The switch has no default, so
     * each new HudModule constant needs its own case.
     */
    private HudModuleStyle defaults(HudModule module) {
        var style = HudModuleStyle.builder().scale(1.0f).textColor(0xff343548)
                .borderColor(0xfff2f2f2).visible(true);
        return switch (module) {
            // Mask 7 enables DIRECTIONS, BEARING and TICKS.
            case COMPASS -> style.x(0.5).y(0.015).textColor(0xfff2f2f2).fields(7).build();
            // Mask 49 sets bits 1, 16 and 32.
            case WEAPONS -> style.x(0.015).y(0.65).background(0x6693ffde)
                    .borderColor(0xff57e0bb).borderWidth(1).fields(49).build();
            case NETWORK -> style.x(0.015).y(0.14).background(0x6693ffde)
                    .borderColor(0xff57e0bb).borderWidth(1).fields(7).build();
            case TARGETS -> style.background(0xb0101e26).borderWidth(1).relationColors(true)
                    .fields(HudModuleStyle.NAME | HudModuleStyle.DISTANCE | HudModuleStyle.HEALTH
                            | HudModuleStyle.BINARY | HudModuleStyle.TARGET | HudModuleStyle.SPEED
                            | HudModuleStyle.ALTITUDE | HudModuleStyle.MOTION).build();
            case GUIDES -> style.background(0xb0e3e3ea).borderWidth(1)
                    .fields(HudModuleStyle.LASER | HudModuleStyle.TRAJECTORY | HudModuleStyle.IMPACT).build();
            case ORES -> style.x(0.5).y(0.55).background(0x609a9fb4).borderWidth(1)
                    .fields(HudModuleStyle.NAME | HudModuleStyle.DISTANCE).build();
        };
    }
}
