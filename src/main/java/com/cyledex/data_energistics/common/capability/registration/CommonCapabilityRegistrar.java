/*
 * Wires this mod's block entities, blocks, items and AE2 parts into the NeoForge and AE2
 * capability lookup systems, so other code can find grid hosts, inventories, fluid tanks, energy
 * buffers and crafting machines. Registration is a single pass: register runs once with the
 * NeoForge event and registerPartCapabilities runs once with AE2's part event. Each registration
 * stores a lambda that runs later, on each capability query, and turns the queried object and side
 * (or context) into a handler, or into null when the capability is not offered. Block-level
 * providers handle multiblock structures by resolving the queried position to a main block entity
 * first. Astral Sorcery hooks are added only when that mod is loaded.
 */
package com.cyledex.data_energistics.common.capability.registration;

import appeng.api.AECapabilities;
import appeng.api.implementations.items.IAEItemPowerStorage;
import appeng.api.parts.RegisterPartCapabilitiesEvent;
import appeng.core.definitions.AEBlockEntities;

import com.cyledex.data_energistics.common.block.sanctum.DataSanctumBlock;
import com.cyledex.data_energistics.common.block.tower.DataDistributionTowerBlock;
import com.cyledex.data_energistics.common.blockentity.sanctum.DataSanctumBlockEntity;
import com.cyledex.data_energistics.common.blockentity.tower.DataDistributionTowerBlockEntity;
import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.item.depot.DigitalStorageDepotBlockItem;
import com.cyledex.data_energistics.common.item.depot.DigitalStorageDepotFluidHandlerItem;
import com.cyledex.data_energistics.common.item.powered.PoweredItemEnergyStorage;
import com.cyledex.data_energistics.common.part.patternprovider.AdaptivePatternProviderPart;
import com.cyledex.data_energistics.common.part.sanctum.DataSanctumInterfacePart;
import com.cyledex.data_energistics.integration.MOD;
import com.cyledex.data_energistics.integration.magic.astral.AstralSorceryRegistration;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Static-only holder for the registration callbacks, so it keeps no state between the two events.
 */
public final class CommonCapabilityRegistrar {
    /**
     * The private constructor stops instances being made, so the class is used only through its
     * static methods.
     */
    private CommonCapabilityRegistrar() {
    }

    /**
     * Takes the NeoForge registration event and attaches one provider per capability and target
     * type. The registry types (DEBlockEntities.*.get(), DEItems.*.get(), DEBlocks.*.get()) are
     * resolved at registration time, so their deferred registries must already be filled when this
     * event fires. Nothing here reads world state directly; world access happens only inside the
     * lambdas when a query arrives.
     */
    public static void register(RegisterCapabilitiesEvent event) {
        // Returning the block entity itself as the IN_WORLD_GRID_NODE_HOST means the block entity
        // type must implement AE2's in-world grid node host interface. The context argument is
        // ignored, so every side reports the same host.
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.AREA_PLANE.get(), (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.ME_DIGITAL_ANVIL.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.RESEARCH_STATION.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.RESEARCH_STATION_PART.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.DATA_SOLAR_PANEL_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.ME_BEAM_FORMER.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.ME_OMNI_BEAM_FORMER.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.TUNING_FORK_BASE_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.DATA_CHARGER_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        // The charger shares one item handler for all sides because side is ignored. Its energy
        // storage, registered next, is looked up per side, so the charger can answer differently
        // from face to face.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                DEBlockEntities.DATA_CHARGER_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalItemHandler());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                DEBlockEntities.DATA_CHARGER_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getEnergyStorage(side));
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.DATA_INTEGRATED_CHARGER_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.DATA_IO_PORT.get(),
                (blockEntity, context) -> blockEntity);
        // The IO port passes side into getExposedItemHandler, so which handler a neighbour sees
        // depends on the face it queries from.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                DEBlockEntities.DATA_IO_PORT.get(),
                (blockEntity, side) -> blockEntity.getExposedItemHandler(side));
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.DATA_ENERGY_CELL_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.DIGITAL_SUPPLY_INTERFACE.get(),
                (blockEntity, context) -> blockEntity);
        // The supply interface gives the same external item and fluid handler to every side,
        // because both lambdas ignore side.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                DEBlockEntities.DIGITAL_SUPPLY_INTERFACE.get(),
                (blockEntity, side) -> blockEntity.getExternalItemHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                DEBlockEntities.DIGITAL_SUPPLY_INTERFACE.get(),
                (blockEntity, side) -> blockEntity.getExternalFluidHandler());
        // The integrated charger's external inventory is an AE2-style inventory, and toItemHandler
        // adapts it to the NeoForge item handler interface that pipes and hoppers query.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                DEBlockEntities.DATA_INTEGRATED_CHARGER_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalInventory().toItemHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                DEBlockEntities.DATA_INTEGRATED_CHARGER_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalFluidHandler());
        // These machines choose their Forge Energy storage by side, so a machine can refuse energy
        // on some faces by returning null from getEnergyStorage.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                DEBlockEntities.DATA_RIPPER_REASSEMBLER_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getEnergyStorage(side));
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                DEBlockEntities.DATA_ASYNCHRONOUS_PROCESSING_FACTORY_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getEnergyStorage(side));
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                DEBlockEntities.DATA_MIMETIC_FIELD_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getEnergyStorage(side));
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
                DEBlockEntities.DATA_SANCTUM_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getEnergyStorage(side));
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.DIGITAL_STORAGE_DEPOT_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        // GENERIC_INTERNAL_INV gives AE2 devices a key-based inventory (items, fluids and other AE
        // key types) through one handle. The depot also gets separate NeoForge item and fluid
        // handlers further down.
        event.registerBlockEntity(AECapabilities.GENERIC_INTERNAL_INV,
                DEBlockEntities.DIGITAL_STORAGE_DEPOT_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalKeyInventory());
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.DATA_EXTRACTOR_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.DATA_RIPPER_REASSEMBLER_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.DATA_ASYNCHRONOUS_PROCESSING_FACTORY_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        // CRAFTING_MACHINE returns the block entity itself, so these two types must implement
        // AE2's crafting machine interface; pattern providers next to them can then push recipe
        // inputs straight into the machine.
        event.registerBlockEntity(appeng.api.AECapabilities.CRAFTING_MACHINE,
                DEBlockEntities.DATA_RIPPER_REASSEMBLER_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity);
        event.registerBlockEntity(appeng.api.AECapabilities.CRAFTING_MACHINE,
                DEBlockEntities.DATA_ASYNCHRONOUS_PROCESSING_FACTORY_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity);
        // ME_STORAGE here exposes only the pattern input storage, not the whole machine, so
        // external storage buses see just that input buffer.
        event.registerBlockEntity(appeng.api.AECapabilities.ME_STORAGE,
                DEBlockEntities.DATA_RIPPER_REASSEMBLER_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalPatternInputStorage());
        event.registerBlockEntity(appeng.api.AECapabilities.ME_STORAGE,
                DEBlockEntities.DATA_ASYNCHRONOUS_PROCESSING_FACTORY_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalPatternInputStorage());
        event.registerBlockEntity(AECapabilities.GENERIC_INTERNAL_INV,
                DEBlockEntities.DATA_RIPPER_REASSEMBLER_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalKeyInventory());
        event.registerBlockEntity(AECapabilities.GENERIC_INTERNAL_INV,
                DEBlockEntities.DATA_ASYNCHRONOUS_PROCESSING_FACTORY_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalKeyInventory());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                DEBlockEntities.DIGITAL_STORAGE_DEPOT_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalItemHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                DEBlockEntities.DIGITAL_STORAGE_DEPOT_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalFluidHandler());
        // The depot item offers a fluid handler only when both checks on the stack pass. Example:
        // a stack in bucket mode with its key slot marked makes the ternary return null, so fluid
        // tools see no tank on it; the same stack with the key slot unmarked gets a new
        // DigitalStorageDepotFluidHandlerItem wrapping that stack.
        event.registerItem(Capabilities.FluidHandler.ITEM,
                (stack, context) -> DigitalStorageDepotBlockItem.isBucketMode(stack)
                        && !DigitalStorageDepotBlockItem.isKeySlotMarked(stack)
                        ? new DigitalStorageDepotFluidHandlerItem(stack)
                        : null,
                DEItems.DIGITAL_STORAGE_DEPOT.get());
        // Each call below registers a Forge Energy item capability for one powered tool or
        // portable cell. The helper checks per query that the item implements IAEItemPowerStorage,
        // and returns null if it does not.
        registerPoweredItemEnergyStorage(event, DEItems.DATA_CRYSTAL_SWORD.get());
        registerPoweredItemEnergyStorage(event, DEItems.DATA_CRYSTAL_AXE.get());
        registerPoweredItemEnergyStorage(event, DEItems.DATA_CRYSTAL_PICKAXE.get());
        registerPoweredItemEnergyStorage(event, DEItems.DATA_CRYSTAL_HOE.get());
        registerPoweredItemEnergyStorage(event, DEItems.DATA_CRYSTAL_SHOVEL.get());
        registerPoweredItemEnergyStorage(event, DEItems.DATA_CRYSTAL_CUTTING_KNIFE.get());
        registerPoweredItemEnergyStorage(event, DEItems.DATA_LIGHT_SABER.get());
        registerPoweredItemEnergyStorage(event, DEItems.DATA_SANCTIFIER.get());
        registerPoweredItemEnergyStorage(event, DEItems.DATA_TRIDENT.get());
        registerPoweredItemEnergyStorage(event, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_1K.get());
        registerPoweredItemEnergyStorage(event, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_4K.get());
        registerPoweredItemEnergyStorage(event, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_16K.get());
        registerPoweredItemEnergyStorage(event, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_64K.get());
        registerPoweredItemEnergyStorage(event, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_256K.get());
        registerPoweredItemEnergyStorage(event, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_1M.get());
        registerPoweredItemEnergyStorage(event, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_4M.get());
        registerPoweredItemEnergyStorage(event, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_16M.get());
        registerPoweredItemEnergyStorage(event, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_64M.get());
        registerPoweredItemEnergyStorage(event, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_256M.get());
        registerPoweredItemEnergyStorage(event, DEItems.DATA_ENERGY_CELL.get());
        registerPoweredItemEnergyStorage(event, DEItems.ME_VACUUM.get());
        registerPoweredItemEnergyStorage(event, DEItems.RADIX_CONTAINMENT_SPHERE.get());
        registerPoweredItemEnergyStorage(event, DEItems.MATTER_CONVERGING_CROSSBOW.get());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, DEBlockEntities.DATA_EXTRACTOR_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalItemHandler());
        // The ripper reassembler and the asynchronous processing factory use the same pattern: an
        // external AE inventory adapted to an item handler, plus a separate external fluid
        // handler, both shared by every side.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, DEBlockEntities.DATA_RIPPER_REASSEMBLER_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalInventory().toItemHandler());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, DEBlockEntities.DATA_ASYNCHRONOUS_PROCESSING_FACTORY_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalInventory().toItemHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, DEBlockEntities.DATA_RIPPER_REASSEMBLER_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalFluidHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, DEBlockEntities.DATA_ASYNCHRONOUS_PROCESSING_FACTORY_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalFluidHandler());
        // For the mimetic field, NeoForge item handler queries see its internal inventory, while
        // AE2 generic inventory queries see a separate external key inventory.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                DEBlockEntities.DATA_MIMETIC_FIELD_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getInternalInventory().toItemHandler());
        event.registerBlockEntity(AECapabilities.GENERIC_INTERNAL_INV,
                DEBlockEntities.DATA_MIMETIC_FIELD_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalKeyInventory());
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.DATA_MIMETIC_FIELD_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.DATA_DISTRIBUTION_TOWER_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.DATA_TELEPORT_ANCHOR_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.ORBITAL_CONTROL_CONSOLE_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.ORBITAL_UPLINK_BEACON_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.ASTRONOMICAL_OBSERVATORY_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.INTERFERENCE_ARRAY_CORE_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        // Registered on the block, not the block entity, so every position of the sanctum
        // multiblock is queried, including positions that hold no main block entity. Three checks
        // can return null: the state is not a DataSanctumBlock, the position is not a network port
        // part, or no main block entity can be found. Only a network port position gets a grid
        // node host, created through the main sanctum.
        event.registerBlock(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST, (level, pos, state, blockEntity, context) -> {
            if (!(state.getBlock() instanceof DataSanctumBlock)) {
                return null;
            }
            if (!DataSanctumBlockEntity.isNetworkPortPart(state)) {
                return null;
            }
            DataSanctumBlockEntity sanctum = DataSanctumBlock.getMainBlockEntity(level, pos, state);
            return sanctum != null ? sanctum.createNetworkPortHost() : null;
        }, DEBlocks.DATA_SANCTUM.get());
        // The sanctum block entity exposes its return inventory as a generic AE inventory, so
        // results can be inserted back into it.
        event.registerBlockEntity(AECapabilities.GENERIC_INTERNAL_INV,
                DEBlockEntities.DATA_SANCTUM_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getReturnInventory());
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.DATA_SANCTUM_INTERFACE_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(AECapabilities.GENERIC_INTERNAL_INV,
                DEBlockEntities.DATA_SANCTUM_INTERFACE_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalInventory());
        // Side filtering for the return inventory: a null side (a query with no face) always gets
        // the return inventory, while a real side gets it only if it is among the provider's
        // targets. Example: with targets holding only NORTH, a query from EAST returns null and
        // one from NORTH returns getLogic().getReturnInv().
        event.registerBlockEntity(appeng.api.AECapabilities.GENERIC_INTERNAL_INV,
                DEBlockEntities.ADAPTIVE_PATTERN_PROVIDER_BLOCK_ENTITY.get(),
                (blockEntity, side) -> {
                    if (side != null && !blockEntity.getTargets().contains(side)) {
                        return null;
                    }
                    return blockEntity.getLogic().getReturnInv();
                });
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.ADAPTIVE_PATTERN_PROVIDER_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.DIGITAL_PACKAGED_PATTERN_PROVIDER.get(),
                (blockEntity, context) -> blockEntity);
        // Same side filter as the adaptive pattern provider: faces outside getTargets() get no
        // return inventory, and null-side queries get it unconditionally.
        event.registerBlockEntity(appeng.api.AECapabilities.GENERIC_INTERNAL_INV,
                DEBlockEntities.DIGITAL_PACKAGED_PATTERN_PROVIDER.get(),
                (blockEntity, side) -> {
                    if (side != null && !blockEntity.getTargets().contains(side)) {
                        return null;
                    }
                    return blockEntity.getLogic().getReturnInv();
                });
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.ME_COMPOSITE_INPUT_WAREHOUSE_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.ME_COMPOSITE_OUTPUT_WAREHOUSE_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        event.registerBlockEntity(appeng.api.AECapabilities.IN_WORLD_GRID_NODE_HOST,
                DEBlockEntities.TRINITY_INFORMATION_EXCHANGE_DEPOT_BLOCK_ENTITY.get(),
                (blockEntity, context) -> blockEntity);
        // The composite output warehouse offers ME_STORAGE through outputStorage(), so AE2 storage
        // buses can read from its output buffer.
        event.registerBlockEntity(appeng.api.AECapabilities.ME_STORAGE,
                DEBlockEntities.ME_COMPOSITE_OUTPUT_WAREHOUSE_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.outputStorage());
        // The adaptive pattern provider block decides per side which item and fluid return
        // handlers it exposes, passing side straight to its own getters.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                DEBlockEntities.ADAPTIVE_PATTERN_PROVIDER_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalReturnItemHandler(side));
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,
                DEBlockEntities.ADAPTIVE_PATTERN_PROVIDER_BLOCK_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getExternalReturnFluidHandler(side));
        // Adds an item handler to AE2's cable bus block entity. getPart(side) picks the part
        // mounted on the queried face, and only an AdaptivePatternProviderPart on that face yields
        // a handler; any other part, or an empty face, gives null.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, AEBlockEntities.CABLE_BUS.get(),
                (blockEntity, side) -> {
                    var part = blockEntity.getPart(side);
                    if (part instanceof AdaptivePatternProviderPart adaptivePart) {
                        return adaptivePart.getExternalReturnItemHandler();
                    }
                    return null;
                });
        // Fluid version of the cable bus lookup, with the same rule: only the adaptive pattern
        // provider part on the queried face answers.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, AEBlockEntities.CABLE_BUS.get(),
                (blockEntity, side) -> {
                    var part = blockEntity.getPart(side);
                    if (part instanceof AdaptivePatternProviderPart adaptivePart) {
                        return adaptivePart.getExternalReturnFluidHandler();
                    }
                    return null;
                });
        // Gives AE2's controller block entity the CRANKABLE capability. Each query builds a new
        // Crankable inner-class instance bound to that controller, so callers should not count on
        // getting the same object twice.
        event.registerBlockEntity(appeng.api.AECapabilities.CRANKABLE, AEBlockEntities.CONTROLLER.get(),
                (blockEntity, context) -> blockEntity.new Crankable());
        // Block-level energy provider for the distribution tower multiblock, so any of its
        // positions can be queried. The queried position is mapped to the base position; the base
        // must still be a tower block with a DataDistributionTowerBlockEntity, otherwise null is
        // returned, as happens for a partly broken structure. The tower then picks the storage
        // from the original pos and side.
        event.registerBlock(Capabilities.EnergyStorage.BLOCK,
                (level, pos, state, blockEntity, side) -> {
                    if (!(state.getBlock() instanceof DataDistributionTowerBlock)) {
                        return null;
                    }
                    BlockPos basePos = DataDistributionTowerBlock.getBasePos(pos, state);
                    BlockState baseState = level.getBlockState(basePos);
                    if (baseState.getBlock() instanceof DataDistributionTowerBlock
                            && level.getBlockEntity(basePos) instanceof DataDistributionTowerBlockEntity tower) {
                        return tower.getEnergyStorageForQuery(pos, side);
                    }
                    return null;
                }, DEBlocks.DATA_DISTRIBUTION_TOWER.get());
        // Astral Sorcery registrations sit behind the loaded check, so the integration class is
        // only reached when that mod is present.
        if (MOD.ASTRAL_SORCERY.isLoaded()) {
            AstralSorceryRegistration.registerCapabilities(event);
        }
    }

    /**
     * Handles AE2's part capability event, which targets part classes instead of block entity
     * types. The two parts' providers ignore side, so any face query on the part gets the
     * inventory; this differs from the adaptive pattern provider block entity, which filters by
     * targets.
     */
    public static void registerPartCapabilities(RegisterPartCapabilitiesEvent event) {
        event.register(AECapabilities.GENERIC_INTERNAL_INV, (part, side) -> part.getExternalInventory(),
                DataSanctumInterfacePart.class);
        // The adaptive pattern provider part hands out the same return inventory as its block
        // form, so results can come back to it whether it is placed as a block or mounted on a
        // cable.
        event.register(AECapabilities.GENERIC_INTERNAL_INV,
                (part, side) -> part.getLogic().getReturnInv(),
                AdaptivePatternProviderPart.class);
    }

    /**
     * Registers a Forge Energy item capability for one item. The instanceof test runs on each
     * query, not at registration, so an item that does not implement IAEItemPowerStorage is still
     * registered but every lookup returns null. Each successful query wraps the given stack in a
     * new PoweredItemEnergyStorage that bridges AE power to the NeoForge energy interface.
     */
    private static void registerPoweredItemEnergyStorage(RegisterCapabilitiesEvent event, Item item) {
        event.registerItem(Capabilities.EnergyStorage.ITEM,
                (stack, context) -> item instanceof IAEItemPowerStorage powerStorage
                        ? new PoweredItemEnergyStorage(stack, powerStorage)
                        : null,
                item);
    }
}
