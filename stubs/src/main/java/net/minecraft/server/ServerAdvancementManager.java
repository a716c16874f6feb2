// Stand-in for Minecraft's ServerAdvancementManager: the advancements the server loaded, by id.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    public @Nullable AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }

    /** Stand-in only: what loading an advancement file would do. */
    public AdvancementHolder add(ResourceLocation id) {
        return advancements.computeIfAbsent(id, AdvancementHolder::new);
    }
}
