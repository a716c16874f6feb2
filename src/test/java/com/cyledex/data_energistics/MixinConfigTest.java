package com.cyledex.data_energistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import com.cyledex.data_energistics.mixin.DataEnergisticsMixinPlugin;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;
import java.util.TreeSet;

import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModInfo;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

/** Every mixin in the build is listed in the mixin config that neoforge.mods.toml names, so the game applies it. */
class MixinConfigTest {
    @Test
    void everyBuiltMixinIsListed() throws Exception {
        var loader = MixinConfigTest.class.getClassLoader();
        var toml = new String(Objects.requireNonNull(loader.getResourceAsStream("META-INF/neoforge.mods.toml")).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(toml.contains("config=\"data_energistics.mixins.json\""));

        var config = JsonParser.parseReader(new InputStreamReader(
                Objects.requireNonNull(loader.getResourceAsStream("data_energistics.mixins.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        var prefix = config.get("package").getAsString() + ".";
        var listed = new TreeSet<String>();
        for (var side : new String[]{"mixins", "client", "server"}) {
            if (config.has(side)) config.getAsJsonArray(side).forEach((JsonElement name) -> listed.add(prefix + name.getAsString()));
        }

        var root = Path.of(Objects.requireNonNull(loader.getResource("data_energistics.mixins.json")).toURI()).getParent();
        var built = new TreeSet<String>();
        try (var files = Files.walk(root.resolve(prefix.replace('.', '/')))) {
            for (var file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                if (new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lorg/spongepowered/asm/mixin/Mixin;")) {
                    built.add(root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", ""));
                }
            }
        }
        assertEquals(built, listed);
        assertEquals("com.cyledex.data_energistics.mixin.DataEnergisticsMixinPlugin", config.get("plugin").getAsString());
    }

    /** The config's plugin, loaded with the given mods ("id@version"), as Mixin loads it before any mod class. */
    private static IMixinConfigPlugin plugin(String... mods) {
        LoadingModList.of(Arrays.stream(mods).map(mod -> mod.split("@"))
                .map(mod -> new ModInfo(mod[0], new DefaultArtifactVersion(mod[1]))).toList());
        IMixinConfigPlugin plugin = new DataEnergisticsMixinPlugin();
        plugin.onLoad("com.cyledex.data_energistics.mixin");
        return plugin;
    }

    private static boolean applies(IMixinConfigPlugin plugin, String mixin) {
        return plugin.shouldApplyMixin("target.Target", "com.cyledex.data_energistics.mixin." + mixin);
    }

    @Test
    void pluginSkipsMixinsIntoAbsentModsAndPicksTheSodiumMixinByVersion() {
        var vanilla = plugin("minecraft@1.21.1", "ae2@19.0.0");
        assertTrue(applies(vanilla, "neoforge.ServerScoreboardResearchMixin"));
        assertTrue(applies(vanilla, "ae.ae2.world.DomainGridTickMixin"));
        assertFalse(applies(vanilla, "viewer.jei.PlayerTerminalInputMixin"));
        assertFalse(applies(vanilla, "library.sodium.DomainMultiDrawBatchMixin"));
        assertFalse(applies(vanilla, "library.sodium.DomainTerrainLifecycleMixin"));

        var jei = plugin("jei@19.21.0", "extendedae@1.4.0");
        assertTrue(applies(jei, "viewer.jei.PlayerTerminalInputMixin"));
        assertFalse(applies(jei, "viewer.emi.PlayerTerminalInputMixin"));
        // ExtendedAE alone is not enough: the export mixin names ExtendedAE Plus's machines.
        assertFalse(applies(jei, "ae.extendedaeplus.EaepOutputExportMixin"));
        assertTrue(applies(plugin("extendedae@1.4.0", "extendedae_plus@1.4.0"), "ae.extendedaeplus.EaepOutputExportMixin"));

        var oldSodium = plugin("sodium@0.6.13+mc1.21.1");
        assertTrue(applies(oldSodium, "library.sodium.DomainTerrainLifecycleMixin"));
        assertTrue(applies(oldSodium, "library.sodium.DomainMultiDrawBatchMixin"));
        var newSodium = plugin("sodium@0.8.0+mc1.21.1");
        assertFalse(applies(newSodium, "library.sodium.DomainTerrainLifecycleMixin"));
        assertTrue(applies(newSodium, "library.sodium.DomainMultiDrawBatchMixin"));
    }
}
