// Stand-in for FML's ModList: the mods the loader has loaded, answered by id, and the scan data of their files.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.neoforgespi.language.ModFileScanData;

public final class ModList {
    private static ModList instance = new ModList(List.of(), List.of());

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final List<ModFileScanData> scanData;

    private ModList(List<ModContainer> mods, List<ModFileScanData> scanData) {
        mods.forEach(mod -> this.mods.put(mod.getModId(), mod));
        this.scanData = List.copyOf(scanData);
    }

    public static ModList get() {
        return instance;
    }

    /** Called by the loader once it knows every mod. */
    public static void of(List<ModContainer> mods, List<ModFileScanData> scanData) {
        instance = new ModList(mods, scanData);
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public List<ModContainer> getMods() {
        return List.copyOf(mods.values());
    }

    /** One entry per mod file the loader scanned. */
    public List<ModFileScanData> getAllScanData() {
        return scanData;
    }
}
