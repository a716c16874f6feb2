// Stand-in for ExtendedAE Plus' ModItems: its two plus machines' items.
package com.extendedae_plus.init;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public final class ModItems {
    private static final Item CIRCUIT_CUTTER_PLUS_ITEM = new Item(new Item.Properties());
    private static final Item CRYSTAL_ASSEMBLER_PLUS_ITEM = new Item(new Item.Properties());
    public static final Supplier<Item> CIRCUIT_CUTTER_PLUS = () -> CIRCUIT_CUTTER_PLUS_ITEM;
    public static final Supplier<Item> CRYSTAL_ASSEMBLER_PLUS = () -> CRYSTAL_ASSEMBLER_PLUS_ITEM;

    private ModItems() {
    }
}
