package com.cyledex.data_energistics.common.data;

import com.cyledex.data_energistics.common.blockentity.digitalsupply.DigitalSupplyInterfaceBlockEntity;
import com.cyledex.data_energistics.common.blockentity.machine.DataExtractorBlockEntity;
import com.cyledex.data_energistics.common.blockentity.machine.anvil.MeDigitalAnvilBlockEntity;
import com.cyledex.data_energistics.common.blockentity.patternprovider.AdaptivePatternProviderBlockEntity;
import com.cyledex.data_energistics.common.blockentity.orbital.OrbitalControlConsoleBlockEntity;
import com.cyledex.data_energistics.common.blockentity.orbital.OrbitalUplinkBeaconBlockEntity;
import com.cyledex.data_energistics.common.blockentity.plane.AreaPlaneBlockEntity;
import com.cyledex.data_energistics.common.blockentity.research.ResearchStationBlockEntity;
import com.cyledex.data_energistics.common.blockentity.research.ResearchStationPartBlockEntity;
import com.cyledex.data_energistics.common.blockentity.sanctum.DataSanctumBlockEntity;
import com.cyledex.data_energistics.common.blockentity.sanctum.DataSanctumInterfaceBlockEntity;
import com.cyledex.data_energistics.common.blockentity.tower.DataDistributionTowerBlockEntity;
import com.cyledex.data_energistics.common.blockentity.storage.CompositeWarehouseBlockEntity;
import com.cyledex.data_energistics.common.blockentity.storage.MeCompositeInputWarehouseBlockEntity;
import com.cyledex.data_energistics.common.blockentity.storage.MeCompositeOutputWarehouseBlockEntity;
import com.cyledex.data_energistics.common.blockentity.storage.MePatternBufferBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Block entity register. Holds only the block entities whose classes are in the build.
 */
public final class DEBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "data_energistics");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ResearchStationBlockEntity>> RESEARCH_STATION =
            BLOCK_ENTITIES.register("research_station", () -> BlockEntityType.Builder.of(
                    ResearchStationBlockEntity::new, DEBlocks.RESEARCH_STATION.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ResearchStationPartBlockEntity>> RESEARCH_STATION_PART =
            BLOCK_ENTITIES.register("research_station_part", () -> BlockEntityType.Builder.of(
                    ResearchStationPartBlockEntity::new, DEBlocks.RESEARCH_STATION_PART.get()).build(null));

    /**
     * Shared by the four plane blocks.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AreaPlaneBlockEntity>> AREA_PLANE =
            BLOCK_ENTITIES.register("area_plane", () -> BlockEntityType.Builder.of(AreaPlaneBlockEntity::new,
                    DEBlocks.LARGE_FORMATION_PLANE.get(),
                    DEBlocks.EXTREMELY_LARGE_FORMATION_PLANE.get(),
                    DEBlocks.LARGE_ANNIHILATION_PLANE.get(),
                    DEBlocks.EXTREMELY_LARGE_ANNIHILATION_PLANE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DataExtractorBlockEntity>> DATA_EXTRACTOR_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("data_extractor", () -> BlockEntityType.Builder.of(
                    DataExtractorBlockEntity::new, DEBlocks.DATA_EXTRACTOR.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MeDigitalAnvilBlockEntity>> ME_DIGITAL_ANVIL =
            BLOCK_ENTITIES.register("me_digital_anvil", () -> BlockEntityType.Builder.of(
                    MeDigitalAnvilBlockEntity::new, DEBlocks.ME_DIGITAL_ANVIL.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DataDistributionTowerBlockEntity>> DATA_DISTRIBUTION_TOWER_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("data_distribution_tower", () -> BlockEntityType.Builder.of(
                    DataDistributionTowerBlockEntity::new, DEBlocks.DATA_DISTRIBUTION_TOWER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DigitalSupplyInterfaceBlockEntity>> DIGITAL_SUPPLY_INTERFACE =
            BLOCK_ENTITIES.register("digital_supply_interface", () -> BlockEntityType.Builder.of(
                    DigitalSupplyInterfaceBlockEntity::new, DEBlocks.DIGITAL_SUPPLY_INTERFACE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AdaptivePatternProviderBlockEntity>> ADAPTIVE_PATTERN_PROVIDER_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("adaptive_pattern_provider", () -> BlockEntityType.Builder.of(
                    AdaptivePatternProviderBlockEntity::new, DEBlocks.ADAPTIVE_PATTERN_PROVIDER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DataSanctumInterfaceBlockEntity>> DATA_SANCTUM_INTERFACE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("data_sanctum_interface", () -> BlockEntityType.Builder.of(
                    DataSanctumInterfaceBlockEntity::new, DEBlocks.DATA_SANCTUM_INTERFACE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DataSanctumBlockEntity>> DATA_SANCTUM_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("data_sanctum", () -> BlockEntityType.Builder.of(
                    DataSanctumBlockEntity::new, DEBlocks.DATA_SANCTUM.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OrbitalControlConsoleBlockEntity>> ORBITAL_CONTROL_CONSOLE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("orbital_control_console", () -> BlockEntityType.Builder.of(
                    OrbitalControlConsoleBlockEntity::new, DEBlocks.ORBITAL_CONTROL_CONSOLE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OrbitalUplinkBeaconBlockEntity>> ORBITAL_UPLINK_BEACON_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("orbital_uplink_beacon", () -> BlockEntityType.Builder.of(
                    OrbitalUplinkBeaconBlockEntity::new, DEBlocks.ORBITAL_UPLINK_BEACON.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CompositeWarehouseBlockEntity>> COMPOSITE_WAREHOUSE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("composite_warehouse", () -> BlockEntityType.Builder.of(
                    CompositeWarehouseBlockEntity::new, DEBlocks.COMPOSITE_WAREHOUSE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MeCompositeInputWarehouseBlockEntity>> ME_COMPOSITE_INPUT_WAREHOUSE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("me_composite_input_warehouse", () -> BlockEntityType.Builder.of(
                    MeCompositeInputWarehouseBlockEntity::new, DEBlocks.ME_COMPOSITE_INPUT_WAREHOUSE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MeCompositeOutputWarehouseBlockEntity>> ME_COMPOSITE_OUTPUT_WAREHOUSE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("me_composite_output_warehouse", () -> BlockEntityType.Builder.of(
                    MeCompositeOutputWarehouseBlockEntity::new, DEBlocks.ME_COMPOSITE_OUTPUT_WAREHOUSE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MePatternBufferBlockEntity>> ME_PATTERN_BUFFER_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("me_pattern_buffer", () -> BlockEntityType.Builder.of(
                    MePatternBufferBlockEntity::new, DEBlocks.ME_PATTERN_BUFFER.get()).build(null));

    private DEBlockEntities() {
    }

    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITIES.register(modEventBus);
    }
}
