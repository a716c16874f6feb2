// Stand-in for Advanced AE's AAEItems: the part forms of its pattern providers, as item-likes.
package net.pedroksl.advanced_ae.common.definitions;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public final class AAEItems {
    public static final ItemLike SMALL_ADV_PATTERN_PROVIDER = new Item(new Item.Properties());
    public static final ItemLike ADV_PATTERN_PROVIDER = new Item(new Item.Properties());

    private AAEItems() {
    }
}
