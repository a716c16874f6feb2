package com.cyledex.data_energistics.common.data;

import com.cyledex.data_energistics.common.block.machine.DataExtractorBlock;
import com.cyledex.data_energistics.common.block.machine.anvil.MeDigitalAnvilBlock;
import com.cyledex.data_energistics.common.block.research.ResearchStationBlock;
import com.cyledex.data_energistics.common.block.research.ResearchStationPartBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Block register. Holds only the blocks whose classes are in the build.
 */
public final class DEBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("data_energistics");

    public static final DeferredHolder<Block, ResearchStationBlock> RESEARCH_STATION =
            BLOCKS.register("research_station", () -> new ResearchStationBlock(BlockBehaviour.Properties.of().strength(2.2F)));
    public static final DeferredHolder<Block, ResearchStationPartBlock> RESEARCH_STATION_PART =
            BLOCKS.register("research_station_part", () -> new ResearchStationPartBlock(BlockBehaviour.Properties.of().strength(2.2F)));

    public static final DeferredHolder<Block, DataExtractorBlock> DATA_EXTRACTOR =
            BLOCKS.register("data_extractor", () -> new DataExtractorBlock(BlockBehaviour.Properties.of().strength(2.2F)));

    public static final DeferredBlock<MeDigitalAnvilBlock> ME_DIGITAL_ANVIL =
            BLOCKS.registerBlock("me_digital_anvil", MeDigitalAnvilBlock::new, BlockBehaviour.Properties.of().strength(5.0F));

    private DEBlocks() {
    }

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}
