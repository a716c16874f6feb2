/*
 * Fires FloatingGunProjectile entities in a level shared with GunImpactTest, whose setup creates
 * the server, the owner player and a protecting GunTargeting held in static fields here. launch
 * always uses AE ammunition and adds the shot to the owner's level. The tests cover plasma
 * anchoring and lifetime, save and load with a limit on remaining lifetime, the grenade's area
 * burst, medical shots that only fly to allies, and shots dropped when their owner dies. Each test
 * works at its own x range and discards its mobs, because the server and entities persist across
 * tests.
 */
package com.cyledex.data_energistics.common.weapon.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.data.DEEntities;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunImpactEffects;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunTargeting;
import com.cyledex.data_energistics.common.weapon.platform.model.GunAmmunition;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.cyledex.data_energistics.common.weapon.platform.projectile.FloatingGunProjectile;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The gun's projectile in flight: plasma anchoring and lifetime, the grenade's burst, medical shots, owner loss. */
class FloatingGunProjectileTest {
    static ServerPlayer owner;
    static GunTargeting targeting;

    @BeforeAll
    static void start(@TempDir Path world) throws Exception {
        // GunImpactTest.start has to run first, because it fills the static owner and targeting
        // that are copied here.
        GunImpactTest.start(world);
        owner = GunImpactTest.owner;
        targeting = GunImpactTest.targeting;
    }

    /**
     * Every shot through this helper carries AE ammunition; the save test builds its own shot to
     * use STELLAR.
     */
    static FloatingGunProjectile launch(GunTargeting targeting, Vec3 origin, LivingEntity target, GunForm form) {
        var shot = new FloatingGunProjectile(owner.serverLevel(), targeting, origin, target, form, GunAmmunition.AE);
        owner.serverLevel().addFreshEntity(shot);
        return shot;
    }

    @Test
    void plasmaAnchorsOnWhatItStrikesAndExpiresThereAfterAHundredTicks() {
        var level = owner.serverLevel();
        var struck = GunImpactTest.tough(100.5, 8, 100);
        var walled = GunImpactTest.tough(104.5, 8, 100);
        // This stone block sits between the second ball's origin (z 0.5) and its target (z 8), so
        // that ball stops at the block's near face.
        level.setBlock(new BlockPos(104, 70, 4), Blocks.STONE.defaultBlockState(), 3);
        var ball = launch(targeting, new Vec3(100.5, 70.95, 0.5), struck, GunForm.PLASMA);
        var stopped = launch(targeting, new Vec3(104.5, 70.95, 0.5), walled, GunForm.PLASMA);
        // Fifteen ticks let both balls arrive. The struck mob loses exactly PLASMA.damage and the
        // walled one loses nothing.
        GunImpactTest.ticks(15);
        assertEquals(100 - GunForm.PLASMA.damage, struck.getHealth(), 1e-4);
        assertEquals(100, walled.getHealth(), 1e-4);
        assertEquals(Vec3.ZERO, ball.getDeltaMovement());
        // The block spans z 4 to 5, so z 4 is its near face.
        assertEquals(4, stopped.getZ(), 1e-6, "anchored at the wall");
        var anchor = ball.position();
        // An anchored ball strikes nothing more, not even what steps into it.
        walled.setPos(104.5, 70, 4.2);
        // The mob stepping into the stopped ball at z 4.2 takes no damage, so an anchored ball
        // hits nothing further.
        GunImpactTest.ticks(84);
        assertEquals(anchor, ball.position());
        assertEquals(100 - GunForm.PLASMA.damage, struck.getHealth(), 1e-4, "struck once");
        assertEquals(100, walled.getHealth(), 1e-4);
        // After 15 + 84 = 99 ticks the ball still exists, and one more tick removes both balls.
        // The lifetime therefore ends 100 ticks after launch, counted the same for a ball anchored
        // on a target or on a wall.
        assertFalse(ball.isRemoved());
        GunImpactTest.ticks(1);
        assertTrue(ball.isRemoved() && stopped.isRemoved());
        List.of(struck, walled).forEach(LivingEntity::discard);
    }

    @Test
    void savedStateLoadsBackAndAnOverlongLifetimeIsRefused() {
        var target = GunImpactTest.tough(110.5, 8, 100);
        var shot = new FloatingGunProjectile(owner.serverLevel(), targeting, new Vec3(110.5, 71, 0.5), target, GunForm.GRENADE, GunAmmunition.STELLAR);
        var saved = shot.saveWithoutId(new CompoundTag());
        var copy = new FloatingGunProjectile(DEEntities.FLOATING_GUN_PROJECTILE.get(), owner.serverLevel());
        copy.load(saved);
        assertEquals(GunForm.GRENADE, copy.form());
        assertEquals(owner.getUUID(), copy.ownerId());
        // Saving the loaded copy gives back an equal tag, so every field written by save is read
        // back by load.
        assertEquals(saved, copy.saveWithoutId(new CompoundTag()));
        // The edit reaches saved because getCompound returns the nested tag that is already
        // stored. Loading with remaining at 201 throws IllegalStateException instead of accepting
        // the value.
        saved.getCompound("Payload").putInt("remaining", 201);
        assertThrows(IllegalStateException.class, () -> copy.load(saved));
        target.discard();
    }

    @Test
    void grenadeBurstsOnTheFirstTargetAndFallsOffToNothingAtThreeBlocks() {
        var struck = GunImpactTest.tough(120.5, 10, 100);
        var beside = GunImpactTest.tough(122, 10, 100);
        var outside = GunImpactTest.tough(124, 10, 100);
        var grenade = launch(targeting, new Vec3(120.5, 74, 0.5), struck, GunForm.GRENADE);
        GunImpactTest.ticks(20);
        assertTrue(grenade.isRemoved());
        float struckLoss = 100 - struck.getHealth(), besideLoss = 100 - beside.getHealth();
        // The burst hits hardest where it lands, never more than GRENADE.damage there, and less at
        // 1.5 blocks, but still above zero.
        assertTrue(struckLoss > besideLoss && besideLoss > 0 && struckLoss <= GunForm.GRENADE.damage, struckLoss + " / " + besideLoss);
        assertEquals(100, outside.getHealth(), 1e-4);
        List.of(struck, beside, outside).forEach(LivingEntity::discard);
    }

    @Test
    void medicalShotHealsItsAllyAndShotsWithoutAllyOrOwnerAreDropped() {
        var scoreboard = owner.serverLevel().getScoreboard();
        var team = scoreboard.addPlayerTeam("wing");
        // Team entries are player names, and the shared owner was created under the name "owner".
        scoreboard.addPlayerToTeam("owner", team);
        var ally = GunTargetingTest.player("ally");
        scoreboard.addPlayerToTeam("ally", team);
        var stranger = GunTargetingTest.player("stranger");
        ally.setPos(140.5, 70, 5);
        stranger.setPos(144.5, 70, 5);
        ally.setHealth(10);
        stranger.setHealth(10);
        var healing = launch(targeting, new Vec3(140.5, 71, 0.5), ally, GunForm.MEDICAL);
        var refused = launch(targeting, new Vec3(144.5, 71, 0.5), stranger, GunForm.MEDICAL);
        // A medical shot aimed at a non-ally is removed on the very first tick, before it can
        // travel.
        GunImpactTest.ticks(1);
        assertTrue(refused.isRemoved(), "not an ally");
        GunImpactTest.ticks(4);
        assertTrue(healing.isRemoved());
        // The ally goes from 10 to 11 health, and missingSupport drops to 0, down from the 6 that
        // GunImpactTest shows for a hurt player before healing.
        assertEquals(11, ally.getHealth(), 1e-4);
        assertEquals(0, GunImpactEffects.missingSupport(ally));
        assertEquals(10, stranger.getHealth(), 1e-4);

        var gunner = GunTargetingTest.player("gunner");
        var mob = GunImpactTest.tough(150.5, 30, 100);
        // This shot gets its own GunTargeting owned by gunner, so the gunner's death touches only
        // this shot.
        var orphan = launch(new GunTargeting(gunner, true), new Vec3(150.5, 71, 0.5), mob, GunForm.NORMAL);
        // Killing the owner before the first tick causes the shot to be dropped without reaching
        // the mob.
        gunner.setHealth(0);
        GunImpactTest.ticks(1);
        assertTrue(orphan.isRemoved(), "owner dead");
        assertEquals(100, mob.getHealth(), 1e-4);
        // Removing the team stops it from carrying over into other tests that reuse the same
        // player names.
        scoreboard.removePlayerTeam(team);
        mob.discard();
    }
}
