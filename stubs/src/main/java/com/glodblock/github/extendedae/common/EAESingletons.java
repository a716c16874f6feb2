// Stand-in for ExtendedAE's EAESingletons: its machines and pattern provider (block and part), as item-likes.
package com.glodblock.github.extendedae.common;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public final class EAESingletons {
    public static final ItemLike CIRCUIT_CUTTER = new Item(new Item.Properties());
    public static final ItemLike CRYSTAL_ASSEMBLER = new Item(new Item.Properties());
    public static final ItemLike EX_INSCRIBER = new Item(new Item.Properties());
    public static final ItemLike EX_PATTERN_PROVIDER = new Item(new Item.Properties());
    public static final ItemLike EX_PATTERN_PROVIDER_PART = new Item(new Item.Properties());

    private EAESingletons() {
    }
}
