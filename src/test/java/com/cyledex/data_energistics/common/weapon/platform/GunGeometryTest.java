/*
 * Checks pure geometry without starting any server. It covers the grenade arc and its landing
 * tick, the slots guns hold around their owner as the body turns, and the slots around a rally
 * point. It also checks the rally point's JSON codec round trip and that the codec refuses a
 * non-finite coordinate.
 */
package com.cyledex.data_energistics.common.weapon.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.weapon.platform.combat.GrenadeTrajectory;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunFormation;
import com.cyledex.data_energistics.common.weapon.platform.flight.GunRallyPoint;
import com.google.gson.JsonArray;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Where grenades land, where guns hover around their owner and around a rally point. */
class GunGeometryTest {
    /**
     * Two points count as equal when they lie less than 1e-6 apart.
     */
    static void assertNear(Vec3 expected, Vec3 actual) {
        assertTrue(expected.distanceTo(actual) < 1e-6, () -> expected + " != " + actual);
    }

    @Test
    void grenadeArcEndsOnItsTarget() {
        var origin = new Vec3(0, 64, 0);
        // A throw 16 blocks across and 4 down is timed at 20 ticks, and the arc's position at that
        // tick is the target itself.
        var far = GrenadeTrajectory.aimed(origin, new Vec3(16, 60, 0));
        assertEquals(20, far.targetTick(), 1e-9);
        assertNear(new Vec3(16, 60, 0), far.position(far.targetTick()));
        // Short throws still take eight ticks.
        var near = GrenadeTrajectory.aimed(origin, new Vec3(0, 66, 4));
        assertEquals(8, near.targetTick(), 1e-9);
        assertNear(new Vec3(0, 66, 4), near.position(8));
    }

    @Test
    void gunsPairUpAroundTheOwnerAndTheRallyPoint() {
        var player = new ServerPlayer(new GameProfile(UUID.randomUUID(), "owner"));
        // Facing south (+z): slots 0 and 1 mirror each other; slot 5 is two pairs higher, forward and one group further out.
        assertNear(new Vec3(-0.85, 1.82, 0.25), GunFormation.offset(player, 0));
        assertNear(new Vec3(0.85, 1.82, 0.25), GunFormation.offset(player, 1));
        assertNear(new Vec3(1.15, 2.14, 0.73), GunFormation.offset(player, 5));
        // Facing west (-x), the formation turns with the body.
        player.yBodyRot = 90;
        assertNear(new Vec3(-0.25, 1.82, -0.85), GunFormation.offset(player, 0));

        var rally = new GunRallyPoint(Level.OVERWORLD, new Vec3(10, 70, 10));
        // Around a rally point the slots lie on a unit circle: slot 0 at +1 on x, slot 1 at -1 on
        // x, and slot 3 at angle pi/4 + pi, raised by 0.16.
        assertNear(new Vec3(11, 70, 10), rally.formation(0));
        assertNear(new Vec3(9, 70, 10), rally.formation(1));
        assertNear(new Vec3(10 + Math.cos(Math.PI / 4 + Math.PI), 70.16, 10 + Math.sin(Math.PI / 4 + Math.PI)), rally.formation(3));
        var saved = GunRallyPoint.CODEC.encodeStart(JsonOps.INSTANCE, rally).getOrThrow();
        // The record compares equal after a JSON round trip, so the dimension and position both
        // survive.
        assertEquals(rally, GunRallyPoint.CODEC.parse(JsonOps.INSTANCE, saved).getOrThrow());
        var position = new JsonArray();
        position.add(Double.NaN);
        position.add(0);
        position.add(0);
        // With NaN as x the parse reports an error instead of producing a rally point.
        saved.getAsJsonObject().add("position", position);
        assertTrue(GunRallyPoint.CODEC.parse(JsonOps.INSTANCE, saved).isError());
    }
}
