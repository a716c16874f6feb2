// Stand-in for Minecraft's DimensionDataStorage: a level's saved data, by name. Data stays in memory; save() hands
// back what each entry writes, as the game's save would store it.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, unused -> factory.constructor().get());
    }

    public Map<String, CompoundTag> save() {
        Map<String, CompoundTag> saved = new LinkedHashMap<>();
        cache.forEach((name, data) -> {
            saved.put(name, data.save(new CompoundTag(), RegistryAccess.EMPTY));
            data.setDirty(false);
        });
        return saved;
    }
}
