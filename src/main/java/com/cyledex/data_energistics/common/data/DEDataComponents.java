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

    /**
     * Whether a data trident's field pulls (true) or pushes (false) mobs.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> TRIDENT_ATTRACTION =
            DATA_COMPONENTS.register("trident_attraction", () -> DataComponentType.<Boolean>builder()
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL)
                    .build());

    /**
     * Dye name of a light saber's blade.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> LIGHT_SABER_COLOR =
            DATA_COMPONENTS.register("light_saber_color", () -> DataComponentType.<String>builder()
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8)
                    .build());

    /**
     * Id a light saber's orbit charge is kept under.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> LIGHT_SABER_INSTANCE =
            DATA_COMPONENTS.register("light_saber_instance", () -> DataComponentType.<UUID>builder()
                    .persistent(UUIDUtil.CODEC)
                    .networkSynchronized(UUIDUtil.STREAM_CODEC)
                    .build());

    /**
     * Game time at which a light saber's orbit may start again.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> LIGHT_SABER_COOLDOWN_END =
            DATA_COMPONENTS.register("light_saber_cooldown_end", () -> DataComponentType.<Long>builder()
                    .persistent(Codec.LONG)
                    .networkSynchronized(ByteBufCodecs.VAR_LONG)
                    .build());

    private DEDataComponents() {
    }

    public static void register(IEventBus modEventBus) {
        DATA_COMPONENTS.register(modEventBus);
    }
}
