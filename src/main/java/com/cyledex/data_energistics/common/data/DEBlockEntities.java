package com.cyledex.data_energistics.common.data;

import com.cyledex.data_energistics.common.blockentity.machine.anvil.MeDigitalAnvilBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Block entity type register. Holds only the block entities whose classes are in the build.
 */
public final class DEBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "data_energistics");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MeDigitalAnvilBlockEntity>> ME_DIGITAL_ANVIL =
            BLOCK_ENTITY_TYPES.register("me_digital_anvil", () -> BlockEntityType.Builder
                    .of(MeDigitalAnvilBlockEntity::new, DEBlocks.ME_DIGITAL_ANVIL.get())
                    .build(null));

    private DEBlockEntities() {
    }

    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}
