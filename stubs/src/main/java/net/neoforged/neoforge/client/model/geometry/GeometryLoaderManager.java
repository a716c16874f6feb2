// Stand-in for NeoForge's GeometryLoaderManager: the custom geometry loaders by the id a model JSON names in "loader".
package net.neoforged.neoforge.client.model.geometry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

public final class GeometryLoaderManager {
    private static final Map<ResourceLocation, IGeometryLoader<?>> LOADERS = new LinkedHashMap<>();

    private GeometryLoaderManager() {
    }

    public static @Nullable IGeometryLoader<?> get(ResourceLocation name) {
        return LOADERS.get(name);
    }

    /** Stand-in only: the ids that have a loader, in registration order. */
    public static Set<ResourceLocation> ids() {
        return LOADERS.keySet();
    }

    /** Stand-in only: what RegisterGeometryLoaders adds; a second loader under one id is refused. */
    public static void register(ResourceLocation name, IGeometryLoader<?> loader) {
        if (LOADERS.putIfAbsent(name, loader) != null) {
            throw new IllegalStateException("Geometry loader already registered under " + name);
        }
    }
}
