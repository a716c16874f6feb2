/*
 * Gives the geometry for collisions of orbiting light saber blades. Blades sit on rings around a
 * center, and ring n is raised by HEIGHT + n × RING_SEPARATION. At a rotation in degrees, a blade
 * is the segment from INNER_RADIUS to OUTER_RADIUS along (cos, −sin) in the XZ plane. sweptBounds
 * returns a coarse box over the last 6 degrees of motion, while intersects tests the target
 * against seven sampled blade segments.
 */
package com.cyledex.data_energistics.common.item.powered.lightsaber;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class LightSaberOrbitGeometry {
    public static final float RADIUS = 2.2F;
    public static final float HEIGHT = 1.0F;
    public static final float SCALE = 0.8F;
    public static final float RING_SEPARATION = 0.8F;

    /**
     * The half width and half height pad the blade segment into a box of the blade's thickness.
     */
    private static final double INNER_RADIUS = 1.892624543103464;
    private static final double OUTER_RADIUS = 3.844410072187334;
    private static final double HALF_WIDTH = 0.09521700141884386;
    private static final double HALF_HEIGHT = 0.04382150065299124;

    private LightSaberOrbitGeometry() {
    }

    // Bounds of the blade over the last 6 degrees of rotation, ring 0 turning forward and the other ring backward.
    public static AABB sweptBounds(Vec3 center, double rotation, int ring) {
        // At rotation 90, ring 0 sweeps angles 84 to 90, while any other ring sweeps 96 to 90.
        var direction = ring == 0 ? 1 : -1;
        var current = rotation - direction * 6;
        var bounds = new AABB(
                point(center, current, INNER_RADIUS, ring),
                point(center, current, OUTER_RADIUS, ring));
        for (int step = 1; step <= 6; ++step) {
            var angle = rotation - direction * (6 - step);
            bounds = bounds.minmax(new AABB(
                    point(center, angle, INNER_RADIUS, ring),
                    point(center, angle, OUTER_RADIUS, ring)));
        }
        return bounds.inflate(HALF_WIDTH, HALF_HEIGHT, HALF_WIDTH);
    }

    public static boolean intersects(AABB target, Vec3 center, double rotation, int ring) {
        // The target is inflated by the blade's half thickness so each blade can be tested as a
        // thin segment. A hit is counted when the inner end lies inside the box or the segment
        // crosses it.
        var expanded = target.inflate(HALF_WIDTH, HALF_HEIGHT, HALF_WIDTH);
        var direction = ring == 0 ? 1 : -1;
        for (int step = 0; step <= 6; ++step) {
            var angle = rotation - direction * (6 - step);
            var inner = point(center, angle, INNER_RADIUS, ring);
            var outer = point(center, angle, OUTER_RADIUS, ring);
            if (expanded.contains(inner) || expanded.clip(inner, outer).isPresent())
                return true;
        }
        return false;
    }

    /**
     * At rotation 0, a point lands at center + (radius, HEIGHT + ring × 0.8, 0). At 90 it lands at
     * center + (0, same height, −radius).
     */
    private static Vec3 point(Vec3 center, double rotation, double radius, int ring) {
        var angle = Math.toRadians(rotation);
        return center.add(
                Math.cos(angle) * radius,
                HEIGHT + ring * RING_SEPARATION,
                -Math.sin(angle) * radius);
    }
}
