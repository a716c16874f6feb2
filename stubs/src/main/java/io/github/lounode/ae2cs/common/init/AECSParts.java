// Stand-in for AE2 Crystal Science's AECSParts: its pattern provider parts' items.
package io.github.lounode.ae2cs.common.init;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

/**
 * Each part constant supplies its own plain Item, fixed when the class loads.
 */
public final class AECSParts {
    public static final Supplier<Item> SIMPLE_PATTERN_PROVIDER_PART = item();
    public static final Supplier<Item> RESONATING_PATTERN_PROVIDER_PART = item();
    public static final Supplier<Item> EX_RESONATING_PATTERN_PROVIDER_PART = item();
    public static final Supplier<Item> METEORITE_PATTERN_PROVIDER_PART = item();

    private AECSParts() {
    }

    private static Supplier<Item> item() {
        Item item = new Item(new Item.Properties());
        return () -> item;
    }
}
