package com.cyledex.data_energistics.common.data;

import com.cyledex.data_energistics.common.block.digitalsupply.DigitalSupplyInterfaceBlock;
import com.cyledex.data_energistics.common.block.machine.DataExtractorBlock;
import com.cyledex.data_energistics.common.block.machine.anvil.MeDigitalAnvilBlock;
import com.cyledex.data_energistics.common.block.patternprovider.AdaptivePatternProviderBlock;
import com.cyledex.data_energistics.common.block.orbital.OrbitalEndpointBlock;
import com.cyledex.data_energistics.common.block.plane.AreaPlaneBlock;
import com.cyledex.data_energistics.common.block.plane.AreaPlaneSegmentBlock;
import com.cyledex.data_energistics.common.block.research.ResearchStationBlock;
import com.cyledex.data_energistics.common.block.research.ResearchStationPartBlock;
import com.cyledex.data_energistics.common.block.sanctum.DataSanctumBlock;
import com.cyledex.data_energistics.common.block.sanctum.DataSanctumInterfaceBlock;
import com.cyledex.data_energistics.common.block.tower.DataDistributionTowerBlock;
import com.cyledex.data_energistics.common.blockentity.orbital.OrbitalControlConsoleBlockEntity;
import com.cyledex.data_energistics.common.blockentity.orbital.OrbitalUplinkBeaconBlockEntity;
import com.cyledex.data_energistics.common.block.storage.CompartmentBlock;
import com.cyledex.data_energistics.common.plane.model.AreaPlaneVariant;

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

    public static final DeferredBlock<AreaPlaneSegmentBlock> AREA_PLANE_SEGMENT = BLOCKS.registerBlock("area_plane_segment",
            AreaPlaneSegmentBlock::new, plane());
    public static final DeferredBlock<AreaPlaneBlock> LARGE_FORMATION_PLANE = plane("large_formation_plane", AreaPlaneVariant.LARGE_FORMATION);
    public static final DeferredBlock<AreaPlaneBlock> EXTREMELY_LARGE_FORMATION_PLANE = plane("extremely_large_formation_plane",
            AreaPlaneVariant.EXTREMELY_LARGE_FORMATION);
    public static final DeferredBlock<AreaPlaneBlock> LARGE_ANNIHILATION_PLANE = plane("large_annihilation_plane", AreaPlaneVariant.LARGE_ANNIHILATION);
    public static final DeferredBlock<AreaPlaneBlock> EXTREMELY_LARGE_ANNIHILATION_PLANE = plane("extremely_large_annihilation_plane",
            AreaPlaneVariant.EXTREMELY_LARGE_ANNIHILATION);
    public static final DeferredHolder<Block, DataExtractorBlock> DATA_EXTRACTOR =
            BLOCKS.register("data_extractor", () -> new DataExtractorBlock(BlockBehaviour.Properties.of().strength(2.2F)));

    public static final DeferredBlock<MeDigitalAnvilBlock> ME_DIGITAL_ANVIL =
            BLOCKS.registerBlock("me_digital_anvil", MeDigitalAnvilBlock::new, BlockBehaviour.Properties.of().strength(5.0F));

    public static final DeferredBlock<DataDistributionTowerBlock> DATA_DISTRIBUTION_TOWER =
            BLOCKS.registerBlock("data_distribution_tower", DataDistributionTowerBlock::new, BlockBehaviour.Properties.of().strength(5.0F));

    public static final DeferredBlock<DigitalSupplyInterfaceBlock> DIGITAL_SUPPLY_INTERFACE =
            BLOCKS.registerBlock("digital_supply_interface", DigitalSupplyInterfaceBlock::new, BlockBehaviour.Properties.of().strength(2.2F));

    public static final DeferredBlock<AdaptivePatternProviderBlock> ADAPTIVE_PATTERN_PROVIDER =
            BLOCKS.registerBlock("adaptive_pattern_provider", AdaptivePatternProviderBlock::new, BlockBehaviour.Properties.of().strength(2.2F));
    public static final DeferredBlock<DataSanctumInterfaceBlock> DATA_SANCTUM_INTERFACE =
            BLOCKS.registerBlock("data_sanctum_interface", DataSanctumInterfaceBlock::new, BlockBehaviour.Properties.of().strength(2.2F));
    public static final DeferredBlock<DataSanctumBlock> DATA_SANCTUM =
            BLOCKS.registerBlock("data_sanctum", DataSanctumBlock::new, BlockBehaviour.Properties.of().strength(5.0F));

    public static final DeferredBlock<OrbitalEndpointBlock> ORBITAL_CONTROL_CONSOLE = BLOCKS.registerBlock("orbital_control_console",
            properties -> new OrbitalEndpointBlock(properties, OrbitalControlConsoleBlockEntity::new), BlockBehaviour.Properties.of().strength(5.0F));
    public static final DeferredBlock<OrbitalEndpointBlock> ORBITAL_UPLINK_BEACON = BLOCKS.registerBlock("orbital_uplink_beacon",
            properties -> new OrbitalEndpointBlock(properties, OrbitalUplinkBeaconBlockEntity::new), BlockBehaviour.Properties.of().strength(5.0F));
    /** The depot's block; its block entity is not in this repository, so the placed block keeps no contents. */
    public static final DeferredBlock<Block> DIGITAL_STORAGE_DEPOT =
            BLOCKS.registerBlock("digital_storage_depot", Block::new, BlockBehaviour.Properties.of().strength(2.2F));

    /** The compartments: the warehouses and the pattern buffer, each with its block entity. */
    public static final DeferredBlock<CompartmentBlock> COMPOSITE_WAREHOUSE = BLOCKS.registerBlock("composite_warehouse",
            properties -> new CompartmentBlock(properties, DEBlockEntities.COMPOSITE_WAREHOUSE_BLOCK_ENTITY), BlockBehaviour.Properties.of().strength(2.2F));
    public static final DeferredBlock<CompartmentBlock> ME_COMPOSITE_INPUT_WAREHOUSE = BLOCKS.registerBlock("me_composite_input_warehouse",
            properties -> new CompartmentBlock(properties, DEBlockEntities.ME_COMPOSITE_INPUT_WAREHOUSE_BLOCK_ENTITY), BlockBehaviour.Properties.of().strength(2.2F));
    public static final DeferredBlock<CompartmentBlock> ME_COMPOSITE_OUTPUT_WAREHOUSE = BLOCKS.registerBlock("me_composite_output_warehouse",
            properties -> new CompartmentBlock(properties, DEBlockEntities.ME_COMPOSITE_OUTPUT_WAREHOUSE_BLOCK_ENTITY), BlockBehaviour.Properties.of().strength(2.2F));
    public static final DeferredBlock<CompartmentBlock> ME_PATTERN_BUFFER = BLOCKS.registerBlock("me_pattern_buffer",
            properties -> new CompartmentBlock(properties, DEBlockEntities.ME_PATTERN_BUFFER_BLOCK_ENTITY), BlockBehaviour.Properties.of().strength(2.2F));

    private DEBlocks() {
    }

    private static DeferredBlock<AreaPlaneBlock> plane(String name, AreaPlaneVariant variant) {
        return BLOCKS.registerBlock(name, properties -> new AreaPlaneBlock(variant, properties), plane());
    }

    private static BlockBehaviour.Properties plane() {
        return BlockBehaviour.Properties.of().strength(2.2f, 11f).noOcclusion();
    }

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}
