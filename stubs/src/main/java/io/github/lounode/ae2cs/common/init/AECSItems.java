// Stand-in for AE2 Crystal Science's AECSItems: its crystal growth card.
package io.github.lounode.ae2cs.common.init;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public final class AECSItems {
    public static final Supplier<Item> crystalGrowthCard = item();

    private AECSItems() {
    }

    private static Supplier<Item> item() {
        Item item = new Item(new Item.Properties());
        return () -> item;
    }
}
