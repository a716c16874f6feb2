/*
 * Places floating guns in slots around a player. Each slot's offset is built in the player's local
 * frame, then turned by their body yaw.
 */
package com.cyledex.data_energistics.common.weapon.platform.combat;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Formation slot offsets for floating guns around a player. */
public final class GunFormation {
    private GunFormation() {}

    public static Vec3 offset(Player player, int slot) {
        // Even slots go left and odd slots go right, and every group of four moves 0.3 farther
        // out. Slot 5 is at 1.15 to the side, eye height + 0.52, and 0.73 forward.
        double side = (slot % 2 == 0 ? -1 : 1) * (0.85 + (slot / 4) * 0.3);
        double height = player.getEyeHeight() + 0.2 + (slot / 2) * 0.16;
        double front = 0.25 + (slot / 2) * 0.24;
        return new Vec3(side, height, front).yRot((float) Math.toRadians(-player.yBodyRot));
    }
}
