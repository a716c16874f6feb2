/*
 * Declares every item of the mod in one item register: plain material items, block items for
 * blocks held in DEBlocks, powered weapons and tools, AE2 upgrade cards and cable-bus parts, area
 * plane items and the portable storage cell tiers. Block items take their ids and blocks from
 * DEBlocks holders. Those holders are only dereferenced inside suppliers, which run at the item
 * registry event after blocks exist. register must attach the register to the mod bus during
 * setup.
 */
package com.cyledex.data_energistics.common.data;

import com.cyledex.data_energistics.common.item.powered.AbstractPoweredTieredItem;
import com.cyledex.data_energistics.common.item.powered.PoweredCuttingKnifeItem;
import com.cyledex.data_energistics.common.item.powered.PoweredSwordItem;
import com.cyledex.data_energistics.common.item.trident.DataTridentItem;
import appeng.api.upgrades.Upgrades;
import appeng.items.parts.PartItem;

import com.cyledex.data_energistics.common.block.plane.AreaPlaneBlock;
import com.cyledex.data_energistics.common.item.meteorite.DataMeteoriteCompassItem;
import com.cyledex.data_energistics.common.item.cell.PortableDigitalStorageCellItem;
import com.cyledex.data_energistics.common.item.depot.DigitalStorageDepotBlockItem;
import com.cyledex.data_energistics.common.item.plane.AreaPlaneBlockItem;
import com.cyledex.data_energistics.common.item.upgrade.AdaptivePatternProviderUpgradeItem;
import com.cyledex.data_energistics.common.item.upgrade.DataSanctumInterfaceUpgradeItem;
import com.cyledex.data_energistics.common.part.patternprovider.AdaptivePatternProviderPart;
import com.cyledex.data_energistics.common.part.sanctum.DataSanctumInterfacePart;
import com.cyledex.data_energistics.common.item.powered.MatterConvergingCrossbowItem;
import com.cyledex.data_energistics.common.weapon.platform.equipment.DigitalWeaponPlatformItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Item register. Holds only the items whose classes are in the build; the materials are plain items.
 */
public final class DEItems {
    /**
     * createItems returns the item-specific register, which offers the registerSimpleItem and
     * registerSimpleBlockItem helpers used below.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("data_energistics");

    /**
     * Materials are bare Item instances with default properties, stacking to 64 with no behaviour
     * of their own.
     */
    public static final DeferredItem<Item> DATA_PROCESSOR = ITEMS.registerSimpleItem("data_processor");
    public static final DeferredItem<Item> FLUIX_AGGREGATE_CRYSTAL_PROCESSOR = ITEMS.registerSimpleItem("fluix_aggregate_crystal_processor");
    public static final DeferredItem<Item> DIGISIDIAN_MEMORIZE_INGOT = ITEMS.registerSimpleItem("digisidian_memorize_ingot");
    public static final DeferredItem<Item> CARD_SABER_ENERGY = ITEMS.registerSimpleItem("card_saber_energy");
    public static final DeferredItem<Item> ME_BEAM_FORMER = ITEMS.registerSimpleItem("me_beam_former");
    public static final DeferredItem<Item> ME_VACUUM = ITEMS.registerSimpleItem("me_vacuum");
    /**
     * registerSimpleBlockItem takes its id from the block holder, so each block item shares its
     * block's registry path.
     */
    public static final DeferredItem<BlockItem> ME_DIGITAL_ANVIL = ITEMS.registerSimpleBlockItem(DEBlocks.ME_DIGITAL_ANVIL);
    public static final DeferredItem<BlockItem> RESEARCH_STATION = ITEMS.registerSimpleBlockItem(DEBlocks.RESEARCH_STATION);
    public static final DeferredItem<BlockItem> DIGITAL_SUPPLY_INTERFACE = ITEMS.registerSimpleBlockItem(DEBlocks.DIGITAL_SUPPLY_INTERFACE);
    public static final DeferredItem<BlockItem> DATA_DISTRIBUTION_TOWER = ITEMS.registerSimpleBlockItem(DEBlocks.DATA_DISTRIBUTION_TOWER);
    public static final DeferredItem<BlockItem> ORBITAL_CONTROL_CONSOLE = ITEMS.registerSimpleBlockItem(DEBlocks.ORBITAL_CONTROL_CONSOLE);
    public static final DeferredItem<BlockItem> ORBITAL_UPLINK_BEACON = ITEMS.registerSimpleBlockItem(DEBlocks.ORBITAL_UPLINK_BEACON);
    /**
     * The compass stacks to one.
     */
    public static final DeferredItem<DataMeteoriteCompassItem> DATA_METEORITE_COMPASS =
            ITEMS.register("data_meteorite_compass", () -> new DataMeteoriteCompassItem(new Item.Properties().stacksTo(1)));

    /**
     * The trident takes default properties; any stack limit or durability comes from
     * DataTridentItem itself.
     */
    public static final DeferredItem<DataTridentItem> DATA_TRIDENT = ITEMS.register("data_trident",
            () -> new DataTridentItem(new Item.Properties()));
    /** Panel damage 1 + 5 + 4 = 10. */
    public static final DeferredItem<PoweredSwordItem> DATA_LIGHT_SABER = ITEMS.register("data_light_saber",
            () -> new PoweredSwordItem(Tiers.NETHERITE, 5, -2.0F, 1_600_000.0D, new Item.Properties()));
    /** Panel damage 1 + 15 + 4 = 20. */
    public static final DeferredItem<PoweredSwordItem> DATA_SANCTIFIER = ITEMS.register("data_sanctifier",
            () -> new PoweredSwordItem(Tiers.NETHERITE, 15, -2.4F, 3_200_000.0D, new Item.Properties()));
    /**
     * Crystal tools use vanilla's netherite attribute values. For the sword, the damage modifier
     * is 3 plus the tier bonus 4, giving panel damage 1 + 3 + 4 = 8, and speed is 4 − 2.4 = 1.6.
     */
    public static final DeferredItem<AbstractPoweredTieredItem> DATA_CRYSTAL_SWORD = ITEMS.register("data_crystal_sword",
            () -> crystalTool(SwordItem.createAttributes(Tiers.NETHERITE, 3, -2.4F)));
    /**
     * Axe: 1 + 5 + 4 = 10 panel damage, speed 4 − 3.0 = 1.0.
     */
    public static final DeferredItem<AbstractPoweredTieredItem> DATA_CRYSTAL_AXE = ITEMS.register("data_crystal_axe",
            () -> crystalTool(DiggerItem.createAttributes(Tiers.NETHERITE, 5.0F, -3.0F)));
    /**
     * Pickaxe: 1 + 1 + 4 = 6 panel damage, speed 4 − 2.8 = 1.2.
     */
    public static final DeferredItem<AbstractPoweredTieredItem> DATA_CRYSTAL_PICKAXE = ITEMS.register("data_crystal_pickaxe",
            () -> crystalTool(DiggerItem.createAttributes(Tiers.NETHERITE, 1.0F, -2.8F)));
    /**
     * Hoe: −4 + 4 cancels the tier bonus, so panel damage stays at the base 1. A speed modifier of
     * 0 leaves the base 4.0.
     */
    public static final DeferredItem<AbstractPoweredTieredItem> DATA_CRYSTAL_HOE = ITEMS.register("data_crystal_hoe",
            () -> crystalTool(DiggerItem.createAttributes(Tiers.NETHERITE, -4.0F, 0.0F)));
    /**
     * Shovel: 1 + 1.5 + 4 = 6.5 panel damage, speed 4 − 3.0 = 1.0.
     */
    public static final DeferredItem<AbstractPoweredTieredItem> DATA_CRYSTAL_SHOVEL = ITEMS.register("data_crystal_shovel",
            () -> crystalTool(DiggerItem.createAttributes(Tiers.NETHERITE, 1.5F, -3.0F)));
    /** The matter converging crossbow; its research target and model are named star_shard. */
    public static final DeferredItem<MatterConvergingCrossbowItem> MATTER_CONVERGING_CROSSBOW = ITEMS.register("star_shard",
            () -> new MatterConvergingCrossbowItem(new Item.Properties()));
    /**
     * The cutting knife gets default properties, so any stack limit comes from
     * PoweredCuttingKnifeItem.
     */
    public static final DeferredItem<PoweredCuttingKnifeItem> DATA_CRYSTAL_CUTTING_KNIFE = ITEMS.register("data_crystal_cutting_knife",
            () -> new PoweredCuttingKnifeItem(new Item.Properties()));
    /**
     * Each plane item is registered through plane, which takes its id from the block's path.
     */
    public static final DeferredItem<AreaPlaneBlockItem> LARGE_FORMATION_PLANE = plane(DEBlocks.LARGE_FORMATION_PLANE);
    public static final DeferredItem<AreaPlaneBlockItem> EXTREMELY_LARGE_FORMATION_PLANE = plane(DEBlocks.EXTREMELY_LARGE_FORMATION_PLANE);
    public static final DeferredItem<AreaPlaneBlockItem> LARGE_ANNIHILATION_PLANE = plane(DEBlocks.LARGE_ANNIHILATION_PLANE);
    public static final DeferredItem<AreaPlaneBlockItem> EXTREMELY_LARGE_ANNIHILATION_PLANE = plane(DEBlocks.EXTREMELY_LARGE_ANNIHILATION_PLANE);
    /**
     * The weapon platform, its floating guns and the research chip it carries; one per slot.
     */
    public static final DeferredItem<DigitalWeaponPlatformItem> DIGITAL_WEAPON_PLATFORM =
            ITEMS.register("digital_weapon_platform", () -> new DigitalWeaponPlatformItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> DIGITAL_FLOATING_GUN =
            ITEMS.register("digital_floating_gun", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> COMPLEXIFIED_BIOCHIPS =
            ITEMS.register("complexified_biochips", () -> new Item(new Item.Properties().stacksTo(1)));

    /**
     * AE2 upgrade cards; the AE add-ons' machines take them at common setup.
     */
    public static final DeferredItem<Item> MULTIPLICATION_CARD =
            ITEMS.register("multiplication_card", () -> Upgrades.createUpgradeCardItem(new Item.Properties()));
    /**
     * Built by the same AE2 upgrade-card factory as MULTIPLICATION_CARD.
     */
    public static final DeferredItem<Item> REDSTONE_TUNING_CARD =
            ITEMS.register("redstone_tuning_card", () -> Upgrades.createUpgradeCardItem(new Item.Properties()));

    /**
     * The adaptive pattern provider and the data sanctum interface, as blocks and as cable-bus parts, and the items that
     * turn AE2's pattern providers and interfaces into them.
     */
    public static final DeferredItem<BlockItem> ADAPTIVE_PATTERN_PROVIDER = ITEMS.registerSimpleBlockItem(DEBlocks.ADAPTIVE_PATTERN_PROVIDER);
    /**
     * The sanctum interface and the sanctum itself are plain block items for their DEBlocks
     * blocks.
     */
    public static final DeferredItem<BlockItem> DATA_SANCTUM_INTERFACE = ITEMS.registerSimpleBlockItem(DEBlocks.DATA_SANCTUM_INTERFACE);
    public static final DeferredItem<BlockItem> DATA_SANCTUM = ITEMS.registerSimpleBlockItem(DEBlocks.DATA_SANCTUM);
    /**
     * PartItem receives the part class and a constructor reference. AE2 uses that factory to
     * create a new AdaptivePatternProviderPart instance for each part placed on a cable bus.
     */
    public static final DeferredItem<PartItem<AdaptivePatternProviderPart>> ADAPTIVE_PATTERN_PROVIDER_PART =
            ITEMS.register("adaptive_pattern_provider_part", () -> new PartItem<>(new Item.Properties(),
                    AdaptivePatternProviderPart.class, AdaptivePatternProviderPart::new));
    /**
     * Same PartItem construction for the data sanctum interface part.
     */
    public static final DeferredItem<PartItem<DataSanctumInterfacePart>> DATA_SANCTUM_INTERFACE_PART =
            ITEMS.register("data_sanctum_interface_part", () -> new PartItem<>(new Item.Properties(),
                    DataSanctumInterfacePart.class, DataSanctumInterfacePart::new));
    /**
     * The upgrade items get default properties; what they convert and how is left to their own
     * classes.
     */
    public static final DeferredItem<AdaptivePatternProviderUpgradeItem> ADAPTIVE_PATTERN_PROVIDER_UPGRADE =
            ITEMS.register("adaptive_pattern_provider_upgrade", () -> new AdaptivePatternProviderUpgradeItem(new Item.Properties()));
    public static final DeferredItem<DataSanctumInterfaceUpgradeItem> DATA_SANCTUM_INTERFACE_UPGRADE =
            ITEMS.register("data_sanctum_interface_upgrade", () -> new DataSanctumInterfaceUpgradeItem(new Item.Properties()));

    /**
     * DEBlocks.DIGITAL_STORAGE_DEPOT.get() is called inside the supplier. It runs at item
     * registration, after the block registry is filled; calling get() at class load would find the
     * holder unbound. The depot item stacks to one.
     */
    public static final DeferredItem<DigitalStorageDepotBlockItem> DIGITAL_STORAGE_DEPOT = ITEMS.register("digital_storage_depot",
            () -> new DigitalStorageDepotBlockItem(DEBlocks.DIGITAL_STORAGE_DEPOT.get(), new Item.Properties().stacksTo(1)));

    /**
     * The warehouse and pattern buffer entries are plain block items for their DEBlocks blocks.
     */
    public static final DeferredItem<BlockItem> COMPOSITE_WAREHOUSE = ITEMS.registerSimpleBlockItem(DEBlocks.COMPOSITE_WAREHOUSE);
    public static final DeferredItem<BlockItem> ME_COMPOSITE_INPUT_WAREHOUSE = ITEMS.registerSimpleBlockItem(DEBlocks.ME_COMPOSITE_INPUT_WAREHOUSE);
    public static final DeferredItem<BlockItem> ME_COMPOSITE_OUTPUT_WAREHOUSE = ITEMS.registerSimpleBlockItem(DEBlocks.ME_COMPOSITE_OUTPUT_WAREHOUSE);
    public static final DeferredItem<BlockItem> ME_PATTERN_BUFFER = ITEMS.registerSimpleBlockItem(DEBlocks.ME_PATTERN_BUFFER);

    /** The portable digital storage cells, 1k to 256M; each tier draws half an AE a tick more than the last. */
    public static final DeferredItem<PortableDigitalStorageCellItem> PORTABLE_DIGITAL_STORAGE_CELL_1K = ITEMS.register("portable_digital_storage_cell_1k",
            () -> new PortableDigitalStorageCellItem(new Item.Properties().stacksTo(1), 1, 0.5D));
    /**
     * The second argument counts in units of 1k, so 4 is the 4k tier, 1024 is 1M and 262144 = 256
     * × 1024 is 256M. The third argument rises by 0.5 per tier, from 0.5 at 1k to 5.0 at 256M.
     */
    public static final DeferredItem<PortableDigitalStorageCellItem> PORTABLE_DIGITAL_STORAGE_CELL_4K = ITEMS.register("portable_digital_storage_cell_4k",
            () -> new PortableDigitalStorageCellItem(new Item.Properties().stacksTo(1), 4, 1.0D));
    public static final DeferredItem<PortableDigitalStorageCellItem> PORTABLE_DIGITAL_STORAGE_CELL_16K = ITEMS.register("portable_digital_storage_cell_16k",
            () -> new PortableDigitalStorageCellItem(new Item.Properties().stacksTo(1), 16, 1.5D));
    public static final DeferredItem<PortableDigitalStorageCellItem> PORTABLE_DIGITAL_STORAGE_CELL_64K = ITEMS.register("portable_digital_storage_cell_64k",
            () -> new PortableDigitalStorageCellItem(new Item.Properties().stacksTo(1), 64, 2.0D));
    public static final DeferredItem<PortableDigitalStorageCellItem> PORTABLE_DIGITAL_STORAGE_CELL_256K = ITEMS.register("portable_digital_storage_cell_256k",
            () -> new PortableDigitalStorageCellItem(new Item.Properties().stacksTo(1), 256, 2.5D));
    public static final DeferredItem<PortableDigitalStorageCellItem> PORTABLE_DIGITAL_STORAGE_CELL_1M = ITEMS.register("portable_digital_storage_cell_1m",
            () -> new PortableDigitalStorageCellItem(new Item.Properties().stacksTo(1), 1024, 3.0D));
    public static final DeferredItem<PortableDigitalStorageCellItem> PORTABLE_DIGITAL_STORAGE_CELL_4M = ITEMS.register("portable_digital_storage_cell_4m",
            () -> new PortableDigitalStorageCellItem(new Item.Properties().stacksTo(1), 4096, 3.5D));
    public static final DeferredItem<PortableDigitalStorageCellItem> PORTABLE_DIGITAL_STORAGE_CELL_16M = ITEMS.register("portable_digital_storage_cell_16m",
            () -> new PortableDigitalStorageCellItem(new Item.Properties().stacksTo(1), 16384, 4.0D));
    public static final DeferredItem<PortableDigitalStorageCellItem> PORTABLE_DIGITAL_STORAGE_CELL_64M = ITEMS.register("portable_digital_storage_cell_64m",
            () -> new PortableDigitalStorageCellItem(new Item.Properties().stacksTo(1), 65536, 4.5D));
    public static final DeferredItem<PortableDigitalStorageCellItem> PORTABLE_DIGITAL_STORAGE_CELL_256M = ITEMS.register("portable_digital_storage_cell_256m",
            () -> new PortableDigitalStorageCellItem(new Item.Properties().stacksTo(1), 262144, 5.0D));

    /**
     * Private constructor; the class only carries static holders.
     */
    private DEItems() {
    }

    /** A data crystal tool of netherite tier with the given attack attributes. */
    private static AbstractPoweredTieredItem crystalTool(ItemAttributeModifiers attributes) {
        // The empty braces make an anonymous subclass with no overrides, so every crystal tool
        // shares the base class's behaviour and differs only in its attribute map. Each supplier
        // call returns a new instance.
        return new AbstractPoweredTieredItem(Tiers.NETHERITE, new Item.Properties().attributes(attributes)) {
        };
    }

    /**
     * The item id is copied from the block holder's path, which is known before registration.
     * block.get() waits inside the supplier for the same reason as the depot item.
     */
    private static DeferredItem<AreaPlaneBlockItem> plane(DeferredBlock<AreaPlaneBlock> block) {
        return ITEMS.register(block.getId().getPath(), () -> new AreaPlaneBlockItem(block.get(), new Item.Properties()));
    }

    /**
     * Must run once during mod setup for any of the items above to be registered.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
