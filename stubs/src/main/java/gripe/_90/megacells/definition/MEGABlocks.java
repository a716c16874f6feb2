// Stand-in for MEGA Cells' MEGABlocks: its pattern provider, as an item-like.
package gripe._90.megacells.definition;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public final class MEGABlocks {
    /**
     * In this stub it is a bare Item made outside any registry, unlike MEGA Cells, where it is its
     * registered pattern provider block.
     */
    public static final ItemLike MEGA_PATTERN_PROVIDER = new Item(new Item.Properties());

    private MEGABlocks() {
    }
}
