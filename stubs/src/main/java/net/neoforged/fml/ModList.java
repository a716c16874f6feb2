// Stand-in for FML's ModList: the mods the loader has loaded, answered by id.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ModList {
    private static ModList instance = new ModList(List.of());

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList(List<ModContainer> mods) {
        mods.forEach(mod -> this.mods.put(mod.getModId(), mod));
    }

    public static ModList get() {
        return instance;
    }

    /** Called by the loader once it knows every mod. */
    public static void of(List<ModContainer> mods) {
        instance = new ModList(mods);
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public List<ModContainer> getMods() {
        return List.copyOf(mods.values());
    }
}
