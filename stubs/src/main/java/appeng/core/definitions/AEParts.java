// Stand-in for AE2's AEParts: the cable-bus part items this project names.
package appeng.core.definitions;

import appeng.api.util.AEColor;
import appeng.items.parts.PartItem;
import appeng.parts.crafting.PatternProviderPart;
import appeng.parts.misc.InterfacePart;

import net.minecraft.world.item.Item;

public final class AEParts {
    public static final ColoredItemDefinition<Item> COVERED_CABLE = new ColoredItemDefinition<>();
    public static final ItemDefinition<Item> LEVEL_EMITTER = new ItemDefinition<>("level_emitter", new Item(new Item.Properties()));

    public static final ItemDefinition<PartItem<PatternProviderPart>> PATTERN_PROVIDER = new ItemDefinition<>("cable_pattern_provider",
            new PartItem<>(new Item.Properties(), PatternProviderPart.class, PatternProviderPart::new));
    public static final ItemDefinition<PartItem<InterfacePart>> INTERFACE = new ItemDefinition<>("cable_interface",
            new PartItem<>(new Item.Properties(), InterfacePart.class, InterfacePart::new));

    static {
        // Only transparent gets an item here, so item() with another colour throws; AE2 has one
        // per colour.
        COVERED_CABLE.add(AEColor.TRANSPARENT, new ItemDefinition<>("fluix_covered_cable", new Item(new Item.Properties())));
    }

    private AEParts() {
    }
}
