// Stand-in for Minecraft's FeatureFlagSet: the experimental features a world enables (the stand-in has none, so
// everything is enabled).
package net.minecraft.world.flag;

import net.minecraft.world.item.Item;

public final class FeatureFlagSet {
    public static final FeatureFlagSet ALL = new FeatureFlagSet();

    private FeatureFlagSet() {
    }

    /** Whether everything the item needs is enabled. */
    public boolean contains(Item item) {
        return true;
    }
}
