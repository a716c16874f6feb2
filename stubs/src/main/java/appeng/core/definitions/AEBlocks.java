// Stand-in for AE2's AEBlocks: the AE2 blocks this project names, as their block items.
package appeng.core.definitions;

import net.minecraft.world.item.Item;

public final class AEBlocks {
    public static final ItemDefinition<Item> CONDENSER = new ItemDefinition<>("condenser", new Item(new Item.Properties()));

    private AEBlocks() {
    }
}
