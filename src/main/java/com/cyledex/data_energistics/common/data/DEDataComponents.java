package com.cyledex.data_energistics.common.data;

import com.cyledex.data_energistics.common.research.item.ItemResearchExclusions;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's data components.
 */
public final class DEDataComponents {
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "data_energistics");

    /**
     * The id of the recipe a processing pattern was encoded from.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> PROCESSING_PATTERN_RECIPE_ID =
            DATA_COMPONENTS.register("processing_pattern_recipe_id", () -> DataComponentType.<ResourceLocation>builder()
                    .persistent(ResourceLocation.CODEC)
                    .networkSynchronized(ResourceLocation.STREAM_CODEC)
                    .build());

    /**
     * The research upgrades applied to an item (or to the block placed from it).
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemResearchUpgrades>> RESEARCH_UPGRADES =
            DATA_COMPONENTS.register("research_upgrades", () -> DataComponentType.<ItemResearchUpgrades>builder()
                    .persistent(ItemResearchUpgrades.CODEC)
                    .networkSynchronized(ItemResearchUpgrades.STREAM_CODEC)
                    .build());

    /**
     * Which research won each mutually exclusive pair on an item.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemResearchExclusions>> RESEARCH_EXCLUSIONS =
            DATA_COMPONENTS.register("research_exclusions", () -> DataComponentType.<ItemResearchExclusions>builder()
                    .persistent(ItemResearchExclusions.CODEC)
                    .networkSynchronized(ItemResearchExclusions.STREAM_CODEC)
                    .build());

    /**
     * Research on this item completes at once.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> RESEARCH_INSTANT =
            DATA_COMPONENTS.register("research_instant", () -> DataComponentType.<Boolean>builder()
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL)
                    .build());

    private DEDataComponents() {
    }

    public static void register(IEventBus modEventBus) {
        DATA_COMPONENTS.register(modEventBus);
    }
}
