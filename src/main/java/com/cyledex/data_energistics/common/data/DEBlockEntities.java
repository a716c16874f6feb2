package com.cyledex.data_energistics.common.data;

import com.cyledex.data_energistics.common.blockentity.plane.AreaPlaneBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Block-entity type register. Holds only the types whose classes are in the build.
 */
public final class DEBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "data_energistics");

    /**
     * Shared by the four plane blocks.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AreaPlaneBlockEntity>> AREA_PLANE =
            BLOCK_ENTITY_TYPES.register("area_plane", () -> BlockEntityType.Builder.of(AreaPlaneBlockEntity::new,
                    DEBlocks.LARGE_FORMATION_PLANE.get(),
                    DEBlocks.EXTREMELY_LARGE_FORMATION_PLANE.get(),
                    DEBlocks.LARGE_ANNIHILATION_PLANE.get(),
                    DEBlocks.EXTREMELY_LARGE_ANNIHILATION_PLANE.get()).build(null));

    private DEBlockEntities() {
    }

    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}
