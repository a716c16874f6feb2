// Stand-in for Minecraft's DimensionDataStorage: saved data by name, loaded from <folder>/<name>.dat
// on first use and written back there by save() when dirty.
package net.minecraft.world.level.saveddata;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached == null) {
            Path file = dataFolder.resolve(name + ".dat");
            // The factory's DataFixTypes is ignored, so old data is not updated on load as
            // Minecraft does.
            cached = Files.exists(file) ? factory.deserializer().apply(read(file).getCompound("data"), registries) : factory.constructor().get();
            cache.put(name, cached);
        }
        return (T) cached;
    }

    /** Writes every dirty entry to its file and marks it clean. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) {
                return;
            }
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), registries));
            try {
                Files.createDirectories(dataFolder);
                try (var out = new DataOutputStream(Files.newOutputStream(dataFolder.resolve(name + ".dat")))) {
                    // Writes uncompressed NBT, whereas Minecraft saves .dat files gzip-compressed.
                    NbtIo.writeAnyTag(root, out);
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            data.setDirty(false);
        });
    }

    private static CompoundTag read(Path file) {
        try (var in = new DataInputStream(Files.newInputStream(file))) {
            return (CompoundTag) NbtIo.readAnyTag(in);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
