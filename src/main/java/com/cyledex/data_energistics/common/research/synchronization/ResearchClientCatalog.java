/*
 * Keeps the client's copy of the research node definitions in a static map, keyed by node id in
 * arrival order. receive replaces the whole contents from a tag's "nodes" list, and find and clear
 * act on the same map. A missing translation for a node's name or description is only logged; the
 * node is still stored.
 */
package com.cyledex.data_energistics.common.research.synchronization;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.research.ResearchNode;
import com.cyledex.data_energistics.common.research.persistence.ResearchNbt;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

public final class ResearchClientCatalog {
    private static final Object2ObjectMap<ResourceLocation, ResearchNode> NODES =
            new Object2ObjectLinkedOpenHashMap<>();

    private ResearchClientCatalog() {
    }

    public static void receive(CompoundTag tag, HolderLookup.Provider registries) {
        // Clearing first drops nodes the server no longer sends; a repeated id in the list
        // overwrites the earlier entry.
        NODES.clear();
        for (var value : tag.getList("nodes", Tag.TAG_COMPOUND)) {
            var node = ResearchNbt.readNode((CompoundTag) value, registries);
            NODES.put(node.id(), node);
            if (!Language.getInstance().has(node.name())
                    || !Language.getInstance().has(node.description())) {
                Data_Energistics.LOGGER.warn(
                        "Research node {} has missing translations: name={}, description={}",
                        node.id(), node.name(), node.description()
                );
            }
        }
    }

    public static @Nullable ResearchNode find(ResourceLocation id) {
        // Returns null for ids absent from the last received catalog, or after clear.
        return NODES.containsKey(id) ? NODES.get(id) : null;
    }

    public static void clear() {
        NODES.clear();
    }
}
