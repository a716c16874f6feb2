/*
 * Computes a grenade's flight under constant gravity so that it lands exactly on a chosen target,
 * and gives its position at any tick of the flight.
 */
package com.cyledex.data_energistics.common.weapon.platform.combat;

import net.minecraft.world.phys.Vec3;

/** Ballistic arc from an origin to a target under constant gravity. */
public record GrenadeTrajectory(Vec3 origin, Vec3 velocity, double targetTick) {
    public static final double GRAVITY = 0.05;

    public static GrenadeTrajectory aimed(Vec3 origin, Vec3 target) {
        Vec3 difference = target.subtract(origin);
        // The flight covers 0.8 horizontal blocks per tick but lasts at least 8 ticks, so a
        // 16-block throw takes 20 ticks and a 2-block throw takes 8.
        double ticks = Math.max(8.0, difference.horizontalDistance() / 0.8);
        // The extra GRAVITY/2·(ticks−1) upward speed cancels the total drop at tick == ticks, so
        // position(ticks) equals target.
        Vec3 velocity = new Vec3(
                difference.x / ticks,
                difference.y / ticks + GRAVITY / 2.0 * (ticks - 1.0),
                difference.z / ticks);
        return new GrenadeTrajectory(origin, velocity, ticks);
    }

    public Vec3 position(double tick) {
        // The drop GRAVITY/2·t·(t−1) equals the sum of GRAVITY·k for k from 0 to t−1.
        return origin.add(velocity.scale(tick)).add(0.0, -GRAVITY / 2.0 * tick * (tick - 1.0), 0.0);
    }
}
