/*
 * Serves as Mixin's config plugin. onLoad records the package prefix and the id and version of
 * every loading mod. Mixin then asks shouldApplyMixin about each mixin, which checks it against
 * the required-mod rules and the Sodium version rule. The remaining hooks add nothing.
 */
package com.cyledex.data_energistics.mixin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModInfo;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Picks the mixins whose targets are present. Mixins run before ModList (and so MOD) exists, so
 * the mods are read from FML's LoadingModList.
 */
@NullMarked
public final class DataEnergisticsMixinPlugin implements IMixinConfigPlugin {
    /** Mixin packages below the config's package, and the mods their targets belong to; all must be loaded. */
    private static final Map<String, List<String>> REQUIRED_MODS = Map.of(
            "ae.advancedae.", List.of("advanced_ae"),
            "ae.ae2cs.", List.of("ae2cs"),
            // EaepOutputExportMixin targets ExtendedAE's FCUtil but names ExtendedAE Plus's machines.
            "ae.extendedaeplus.", List.of("extendedae", "extendedae_plus"),
            "ae.neoecoae.", List.of("neoecoae"),
            "library.flywheel.", List.of("flywheel"),
            "library.sodium.", List.of("sodium"),
            "map.ftbchunks.", List.of("ftbchunks"),
            "technology.draconicevolution.", List.of("draconicevolution"),
            "viewer.emi.", List.of("emi"),
            "viewer.jei.", List.of("jei"));
    /** Sodium 0.8 no longer clears and deletes the batch in DefaultChunkRenderer. */
    private static final String SODIUM_LEGACY_TERRAIN = "library.sodium.DomainTerrainLifecycleMixin";
    /**
     * Maven version ordering puts 0.7.2 before 0.8 and treats 0.8.0 as equal to 0.8.
     */
    private static final ArtifactVersion SODIUM_0_8 = new DefaultArtifactVersion("0.8");

    /**
     * Maps each mod id to its version. It is filled once in onLoad, before any mixin is asked
     * about.
     */
    private final Map<String, ArtifactVersion> mods = new HashMap<>();
    private String mixinPackage = "";

    @Override
    public void onLoad(String mixinPackage) {
        // The trailing dot means a stripped mixin name starts the way a rule key does, as with
        // viewer.emi.
        this.mixinPackage = mixinPackage + ".";
        for (ModInfo mod : LoadingModList.get().getMods()) {
            mods.put(mod.getModId(), mod.getVersion());
        }
    }

    @Override
    public @Nullable String getRefMapperConfig() {
        // No refmap is named by this plugin.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // A mixin outside the config's package keeps its full name, matches no rule and is
        // applied.
        String mixin = mixinClassName.startsWith(mixinPackage) ? mixinClassName.substring(mixinPackage.length()) : mixinClassName;
        for (Map.Entry<String, List<String>> rule : REQUIRED_MODS.entrySet()) {
            // Every listed mod must be loaded, so an extendedaeplus mixin is skipped when only
            // extendedae is present.
            if (mixin.startsWith(rule.getKey()) && !mods.keySet().containsAll(rule.getValue())) {
                return false;
            }
        }
        if (mixin.equals(SODIUM_LEGACY_TERRAIN)) {
            // Reaching this line means the sodium rule above passed, so sodium is in the map.
            // Version 0.7.2 applies the mixin; 0.8 and 0.8.0 do not.
            return mods.get("sodium").compareTo(SODIUM_0_8) < 0;
        }
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public @Nullable List<String> getMixins() {
        // Returning null adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
