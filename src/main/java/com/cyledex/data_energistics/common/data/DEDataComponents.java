package com.cyledex.data_energistics.common.data;

import com.cyledex.data_energistics.common.research.item.ItemResearchExclusions;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.mojang.serialization.Codec;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Item data components. Holds only the components whose users are in the build.
 */
public final class DEDataComponents {
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "data_energistics");

    /** Research upgrades finished on this item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemResearchUpgrades>> RESEARCH_UPGRADES =
            DATA_COMPONENTS.register("research_upgrades", () -> DataComponentType.<ItemResearchUpgrades>builder()
                    .persistent(ItemResearchUpgrades.CODEC).networkSynchronized(ItemResearchUpgrades.STREAM_CODEC).build());
    /** Upgrades this item can no longer take, each with the upgrade that excluded it. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemResearchExclusions>> RESEARCH_EXCLUSIONS =
            DATA_COMPONENTS.register("research_exclusions", () -> DataComponentType.<ItemResearchExclusions>builder()
                    .persistent(ItemResearchExclusions.CODEC).networkSynchronized(ItemResearchExclusions.STREAM_CODEC).build());
    /** Item upgrades for this item complete at once. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> RESEARCH_INSTANT =
            DATA_COMPONENTS.register("research_instant", () -> DataComponentType.<Boolean>builder()
                    .persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL).build());
    /** The research station a dismantled station item came from. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> RESEARCH_STATION_ID =
            DATA_COMPONENTS.register("research_station_id", () -> DataComponentType.<UUID>builder()
                    .persistent(UUIDUtil.CODEC).networkSynchronized(UUIDUtil.STREAM_CODEC).build());
    /** The id of the recipe a processing pattern was encoded from. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> PROCESSING_PATTERN_RECIPE_ID =
            DATA_COMPONENTS.register("processing_pattern_recipe_id", () -> DataComponentType.<ResourceLocation>builder()
                    .persistent(ResourceLocation.CODEC).networkSynchronized(ResourceLocation.STREAM_CODEC).build());

    private DEDataComponents() {
    }

    public static void register(IEventBus modEventBus) {
        DATA_COMPONENTS.register(modEventBus);
    }
}
