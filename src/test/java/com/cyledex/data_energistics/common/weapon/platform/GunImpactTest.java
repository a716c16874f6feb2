/*
 * Checks what a shot does where it lands, using a server shared through PlatformSettingsTest.
 * start creates an owner player placed on the player list and a GunTargeting that protects
 * friendlies; FloatingGunProjectileTest reuses these static fields. tough spawns a hostile with a
 * chosen health and ticks advances the shared server. The tests cover the sniper beam and
 * piercing, binary layers and their detonation, stellar chains and burning, echo repeats, ally
 * healing and plasma arcs. Each test uses its own x range and discards its mobs, because entities
 * persist between tests.
 */
package com.cyledex.data_energistics.common.weapon.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.data.DEMobEffects;
import com.cyledex.data_energistics.common.effect.RadixRedundancyEffectLogic;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunImpactEffects;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunShot;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunTargeting;
import com.cyledex.data_energistics.common.weapon.platform.model.GunAmmunition;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.cyledex.data_energistics.common.weapon.platform.projectile.FloatingGunProjectile;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What each shot does where it lands: the sniper beam, binary tags, stellar chains and flames, echoes, healing, plasma arcs. */
class GunImpactTest {
    static ServerPlayer owner;
    static GunTargeting targeting;

    @BeforeAll
    static void start(@TempDir Path world) throws Exception {
        PlatformSettingsTest.start(world);
        owner = GunTargetingTest.player("owner");
        PlatformSettingsTest.server.getPlayerList().placeNewPlayer(owner);
        targeting = new GunTargeting(owner, true);
    }

    /**
     * The base maximum health is raised before setHealth, because setHealth clamps to the current
     * maximum; without that step a health above the mob's default would be cut down.
     */
    static Mob tough(double x, double z, float health) {
        var mob = PlatformSettingsTest.hostile(z);
        mob.setPos(x, 70, z);
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        mob.setHealth(health);
        return mob;
    }

    /**
     * Each step runs one full server tick, so projectiles, effects and scheduled repeats all
     * advance together.
     */
    static void ticks(int count) {
        for (int tick = 0; tick < count; tick++) PlatformSettingsTest.server.tickServer(() -> true);
    }

    @Test
    void sniperBeamHurtsTheFirstTargetOrPiercesWithBinaryAndStopsAtWalls() {
        var first = tough(80.5, 8, 100);
        var second = tough(80.5, 9, 100);
        var origin = new Vec3(80.5, 70.95, 0.5);
        // An AE sniper shot takes 24 health (100 to 76) from the first target only.
        GunShot.fire(targeting, origin, first, GunForm.SNIPER, GunAmmunition.AE);
        assertEquals(76, first.getHealth(), 1e-4);
        assertEquals(100, second.getHealth(), 1e-4);
        // With BINARY the beam pierces: each mob loses 1 health and the second mob gains one layer
        // of the tag.
        GunShot.fire(targeting, origin, first, GunForm.SNIPER, GunAmmunition.BINARY);
        assertEquals(75, first.getHealth(), 1e-4, "binary deals 1 and tags");
        assertEquals(99, second.getHealth(), 1e-4);
        assertEquals(1, RadixRedundancyEffectLogic.layers(second));
        ticks(3);
        // Three ticks later no projectile remains within ten blocks of the target.
        assertEquals(0, PlatformSettingsTest.server.overworld().getEntitiesOfClass(FloatingGunProjectile.class, first.getBoundingBox().inflate(10)).size(), "beams last 3 ticks");

        // The stone block sits between the origin (z 0.5) and the target (z 8). It is removed
        // afterwards so the shared level stays open for later tests.
        PlatformSettingsTest.server.overworld().setBlock(new BlockPos(80, 70, 4), Blocks.STONE.defaultBlockState(), 3);
        GunShot.fire(targeting, origin, first, GunForm.SNIPER, GunAmmunition.AE);
        assertEquals(75, first.getHealth(), 1e-4, "behind a wall");
        PlatformSettingsTest.server.overworld().setBlock(new BlockPos(80, 70, 4), Blocks.AIR.defaultBlockState(), 3);
        List.of(first, second).forEach(LivingEntity::discard);
    }

    @Test
    void thirtySecondBinaryLayerDetonatesTheTaggedGroupOnce() {
        // The apart mob shows that amplifier 15 reads as 16 layers. The full mob therefore starts
        // at 31 layers, and the binary hit brings it to 32, which sets off the blast. Duration -1
        // keeps the effect from running out during the test.
        var full = tough(20.5, 0, 40);
        var beside = tough(21.5, 0, 20);
        var apart = tough(26.5, 0, 20);
        full.addEffect(new MobEffectInstance(DEMobEffects.RADIX_REDUNDANCY, -1, 30));
        beside.addEffect(new MobEffectInstance(DEMobEffects.RADIX_REDUNDANCY, -1, 15));
        apart.addEffect(new MobEffectInstance(DEMobEffects.RADIX_REDUNDANCY, -1, 15));
        GunImpactEffects.hit(targeting, full, GunForm.NORMAL, GunAmmunition.BINARY, GunForm.NORMAL.damage);
        // 39 x 32/32 x 0.75 and 20 x 16/32 x 0.75, fixed before either blast.
        assertEquals(39 - 29.25, full.getHealth(), 1e-4);
        assertEquals(20 - 7.5, beside.getHealth(), 1e-4);
        // Both mobs in the group lose all their layers. The mob six blocks off keeps its health
        // and its 16 layers.
        assertEquals(0, RadixRedundancyEffectLogic.layers(full) + RadixRedundancyEffectLogic.layers(beside));
        assertEquals(20, apart.getHealth(), 1e-4);
        assertEquals(16, RadixRedundancyEffectLogic.layers(apart));
        List.of(full, beside, apart).forEach(LivingEntity::discard);
    }

    @Test
    void stellarChainsToTheNearestInReachAndItsFlameBurnsOnSchedule() {
        var struck = tough(-20.5, 6, 100);
        var near = tough(-20.5, 2, 100);
        // 12.7 blocks from the last one struck.
        var far = tough(-11.5, -7, 100);
        // The hit deals 6 and then chains to the near mob 4 blocks away for the full 6.
        GunImpactEffects.hit(targeting, struck, GunForm.NORMAL, GunAmmunition.STELLAR, 6);
        assertEquals(94, struck.getHealth(), 1e-4);
        assertEquals(94, near.getHealth(), 1e-4, "chained for full damage");
        assertEquals(100, far.getHealth(), 1e-4, "beyond 12 blocks");
        for (var burning : List.of(struck, near)) {
            assertTrue(burning.getData(DEAttachments.GUN_EFFECTS).stellar().isPresent());
            assertTrue(burning.getEffect(MobEffects.WITHER).isInfiniteDuration());
            assertEquals(40, burning.getRemainingFireTicks());
        }
        // hurt returns false for ordinary wither damage, so the infinite Wither effect does no
        // damage of its own while the stellar flame keeps the timing.
        assertFalse(struck.hurt(struck.damageSources().wither(), 2), "native wither damage is held off");
        // Flame ticks 20, 25 and 40: 1 + 1 + (1 + 3).
        ticks(40);
        // 94 minus the 1 + 1 + 4 dealt by the flame leaves 88.
        assertEquals(88, struck.getHealth(), 1e-4);
        List.of(struck, near, far).forEach(LivingEntity::discard);
    }

    @Test
    void echoFiresTheSameFormAgainSixtyTicksLater() {
        var target = tough(40.5, 0, 100);
        // The first hit lands at once; the echo is kept in the GUN_EFFECTS attachment until it
        // fires.
        GunImpactEffects.hit(targeting, target, GunForm.NORMAL, GunAmmunition.ECHO, 6);
        assertEquals(94, target.getHealth(), 1e-4);
        // Fired on tick 60 from 5.7 blocks off, the normal shot (3 blocks a tick) lands on tick 62.
        ticks(61);
        // After 61 ticks the echo shot is still in flight.
        assertEquals(94, target.getHealth(), 1e-4);
        ticks(1);
        assertEquals(88, target.getHealth(), 1e-4);
        // Once the echo has landed the attachment is removed completely, not just left empty.
        assertFalse(target.hasData(DEAttachments.GUN_EFFECTS), "nothing left pending");
        target.discard();
    }

    @Test
    void healMendsAlliesOnlyAndFillsTheirSupport() {
        var ally = GunTargetingTest.player("ally");
        var scoreboard = PlatformSettingsTest.server.overworld().getScoreboard();
        var team = scoreboard.addPlayerTeam("medics");
        scoreboard.addPlayerToTeam("owner", team);
        scoreboard.addPlayerToTeam("ally", team);
        var stranger = GunTargetingTest.player("stranger");
        ally.setHealth(10);
        stranger.setHealth(10);
        // A player at 10 health reports a missing support of 6 before any heal.
        assertEquals(6, GunImpactEffects.missingSupport(ally));
        // The stranger is not on the owner's team, so the heal leaves their health and support
        // unchanged.
        GunImpactEffects.heal(targeting, ally);
        GunImpactEffects.heal(targeting, stranger);
        assertEquals(11, ally.getHealth(), 1e-4);
        assertEquals(0, GunImpactEffects.missingSupport(ally));
        assertEquals(10, stranger.getHealth(), 1e-4);
        assertEquals(6, GunImpactEffects.missingSupport(stranger));
        scoreboard.removePlayerTeam(team);
    }

    @Test
    void plasmaBallsArcThroughWhatIsBetweenThemOncePerCooldown() {
        var level = PlatformSettingsTest.server.overworld();
        var victim = tough(60.5, 20, 100);
        while (level.getGameTime() % 5 != 0) ticks(1);
        // Waiting for a game time divisible by 5 lines the test up with the arc schedule. The two
        // balls sit at x 58 and 63 with the victim at 60.5 between them, and zero motion keeps
        // them in place.
        for (double x : new double[] {58, 63}) {
            var ball = new FloatingGunProjectile(level, targeting, new Vec3(x, 70.95, 20), victim, GunForm.PLASMA, GunAmmunition.AE);
            ball.setDeltaMovement(Vec3.ZERO);
            level.addFreshEntity(ball);
        }
        // Arcs run every 5 ticks; a victim struck at one run waits out the next.
        ticks(20);
        // Over 20 ticks the victim loses 4 health in total, well short of being hit on every run.
        assertEquals(96, victim.getHealth(), 1e-4);
        victim.discard();
    }
}
