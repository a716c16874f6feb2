// Stand-in for Applied Flux's AFSingletons: its induction card.
package com.glodblock.github.appflux.common;

import net.minecraft.world.item.Item;

public final class AFSingletons {
    public static final Item INDUCTION_CARD = new Item(new Item.Properties());

    private AFSingletons() {
    }
}
