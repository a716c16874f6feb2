// Stand-in for Goety's GoetyEventFactory: the soul energy gain hook; no listener changes the amount here.
package com.Polarice3.Goety.common.events.spell;

import net.minecraft.world.entity.player.Player;

public final class GoetyEventFactory {
    private GoetyEventFactory() {
    }

    /** The soul energy the player gains after listeners had their say. */
    public static int onSoulEnergyGain(Player player, int amount) {
        return amount;
    }
}
