// Stand-in for Advanced AE's AAEBlocks: the add-on's machines that take upgrade cards, as item-likes.
package net.pedroksl.advanced_ae.common.definitions;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public final class AAEBlocks {
    public static final ItemLike REACTION_CHAMBER = new Item(new Item.Properties());
    public static final ItemLike SMALL_ADV_PATTERN_PROVIDER = new Item(new Item.Properties());
    public static final ItemLike ADV_PATTERN_PROVIDER = new Item(new Item.Properties());

    private AAEBlocks() {
    }
}
