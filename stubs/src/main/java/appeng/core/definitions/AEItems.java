// Stand-in for AE2's AEItems: the AE2 items this project names.
package appeng.core.definitions;

import net.minecraft.world.item.Item;

public final class AEItems {
    public static final ItemDefinition<Item> MISSING_CONTENT = item("missing_content");
    public static final ItemDefinition<Item> ENERGY_CARD = item("energy_card");
    public static final ItemDefinition<Item> SPEED_CARD = item("speed_card");
    public static final ItemDefinition<Item> MATTER_CANNON = item("matter_cannon");
    public static final ItemDefinition<Item> ANNIHILATION_CORE = item("annihilation_core");
    public static final ItemDefinition<Item> SKY_DUST = item("sky_dust");
    public static final ItemDefinition<Item> QUANTUM_ENTANGLED_SINGULARITY = item("quantum_entangled_singularity");
    public static final ItemDefinition<Item> BLANK_PATTERN = item("blank_pattern");
    public static final ItemDefinition<Item> CRAFTING_PATTERN = item("crafting_pattern");
    public static final ItemDefinition<Item> PROCESSING_PATTERN = item("processing_pattern");
    public static final ItemDefinition<Item> SMITHING_TABLE_PATTERN = item("smithing_table_pattern");
    public static final ItemDefinition<Item> STONECUTTING_PATTERN = item("stonecutting_pattern");

    private AEItems() {
    }

    /**
     * Every entry here is a plain Item with default properties, unlike AE2, where the matter
     * cannon, the cards and the patterns each have their own Item subclass.
     */
    private static ItemDefinition<Item> item(String name) {
        return new ItemDefinition<>(name, new Item(new Item.Properties()));
    }
}
