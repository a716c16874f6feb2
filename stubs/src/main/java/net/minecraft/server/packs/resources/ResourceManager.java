// Stand-in for Minecraft's ResourceManager: the merged view of the loaded data packs.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** Every file under data/<namespace>/<directory>/ whose id passes the filter, keyed by its full id (directory included). */
    Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter);
}
