package com.cyledex.data_energistics.common.item.powered.cannon.rail;

import net.minecraft.world.item.ItemStack;

/**
 * The crossbow's rail launches. {@code KeyActions} cancels the launch pending for a crossbow before its mode changes.
 * Nothing in this tree starts a rail launch (the rail firing itself is absent), so none is ever pending and a cancel
 * has nothing to drop.
 */
public final class RailLauncher {
    private RailLauncher() {
    }

    public static void cancel(final ItemStack stack) {
    }
}
