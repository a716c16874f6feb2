// Stand-in for AE2's AEParts: the cable-bus part items this project names.
package appeng.core.definitions;

import appeng.api.util.AEColor;

import net.minecraft.world.item.Item;

public final class AEParts {
    public static final ColoredItemDefinition<Item> COVERED_CABLE = new ColoredItemDefinition<>();
    public static final ItemDefinition<Item> LEVEL_EMITTER = new ItemDefinition<>("level_emitter", new Item(new Item.Properties()));

    static {
        COVERED_CABLE.add(AEColor.TRANSPARENT, new ItemDefinition<>("fluix_covered_cable", new Item(new Item.Properties())));
    }

    private AEParts() {
    }
}
