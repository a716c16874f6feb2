// Stand-in for FML's LoadingModList: the mods found on disk, ready before any mod class loads (mixin config plugins
// read it; ModList comes later).
package net.neoforged.fml.loading;

import java.util.List;

import net.neoforged.fml.loading.moddiscovery.ModInfo;

public final class LoadingModList {
    private static LoadingModList instance = new LoadingModList(List.of());

    private final List<ModInfo> mods;

    private LoadingModList(List<ModInfo> mods) {
        this.mods = List.copyOf(mods);
    }

    /** Called by the loader once it has found the mods. */
    public static LoadingModList of(List<ModInfo> mods) {
        instance = new LoadingModList(mods);
        return instance;
    }

    public static LoadingModList get() {
        return instance;
    }

    public List<ModInfo> getMods() {
        return mods;
    }
}
