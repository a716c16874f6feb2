// Stand-in for AE2 Crystal Science's AECSBlocks: its machines and pattern providers, as their items.
package io.github.lounode.ae2cs.common.init;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

/**
 * Each constant supplies its own plain Item, made once when the class loads and tied to no block.
 */
public final class AECSBlocks {
    public static final Supplier<Item> CRYSTAL_VIBRATION_CHAMBER_BLOCK = item();
    public static final Supplier<Item> ENTROPY_VARIATION_REACTION_CHAMBER_BLOCK = item();
    public static final Supplier<Item> CRYSTAL_AGGREGATOR_BLOCK = item();
    public static final Supplier<Item> CRYSTAL_PULVERIZER_BLOCK = item();
    public static final Supplier<Item> CIRCUIT_ETCHER_BLOCK = item();
    public static final Supplier<Item> CRYSTAL_GROWTH_CHAMBER_BLOCK = item();
    public static final Supplier<Item> SIMPLE_PATTERN_PROVIDER_BLOCK = item();
    public static final Supplier<Item> RESONATING_PATTERN_PROVIDER_BLOCK = item();
    public static final Supplier<Item> EX_RESONATING_PATTERN_PROVIDER_BLOCK = item();
    public static final Supplier<Item> METEORITE_PATTERN_PROVIDER_BLOCK = item();

    private AECSBlocks() {
    }

    private static Supplier<Item> item() {
        Item item = new Item(new Item.Properties());
        return () -> item;
    }
}
