// Stand-in for Minecraft's Stats: the statistic types this project awards.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> ITEM_PICKED_UP = new StatType<>("picked_up");
    public static final StatType<EntityType<?>> ENTITY_KILLED_BY = new StatType<>("killed_by");
    public static final StatType<ResourceLocation> CUSTOM = new StatType<>("custom");
    /**
     * Plain ids here; Minecraft also registers each custom stat with a display formatter.
     */
    public static final ResourceLocation DEATHS = ResourceLocation.withDefaultNamespace("deaths");
    public static final ResourceLocation TIME_SINCE_DEATH = ResourceLocation.withDefaultNamespace("time_since_death");
    public static final ResourceLocation TIME_SINCE_REST = ResourceLocation.withDefaultNamespace("time_since_rest");

    private Stats() {
    }
}
