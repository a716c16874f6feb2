package com.cyledex.data_energistics.common.data;

import com.cyledex.data_energistics.common.plane.configuration.PlaneConfigurationData;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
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
     * An area plane's filters and placement modes, carried by its item.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PlaneConfigurationData>> AREA_PLANE_CONFIGURATION =
            DATA_COMPONENTS.register("area_plane_configuration", () -> DataComponentType.<PlaneConfigurationData>builder()
                    .persistent(PlaneConfigurationData.CODEC)
                    .build());

    private DEDataComponents() {
    }

    public static void register(IEventBus modEventBus) {
        DATA_COMPONENTS.register(modEventBus);
    }
}
