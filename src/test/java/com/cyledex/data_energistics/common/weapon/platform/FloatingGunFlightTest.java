/*
 * Runs one deployed gun through a full server tick loop. It checks that the gun spawns at its
 * owner's formation slot and flies to a rally point without its center ever entering the stone
 * wall between them. It then checks that the gun returns home once it stops rallying, and is
 * removed when the platform leaves the owner's head slot. The helper tick advances the whole
 * server, so the gun's own movement and path scheduling happen inside tickServer rather than being
 * called directly.
 */
package com.cyledex.data_energistics.common.weapon.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunFormation;
import com.cyledex.data_energistics.common.weapon.platform.flight.FloatingGunFlight;
import com.cyledex.data_energistics.common.weapon.platform.flight.GunRallyPoint;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A deployed gun follows its owner and flies around a wall to a rally point, with the started mod's path scheduler. */
class FloatingGunFlightTest {
    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    /**
     * The always-true supplier tells the server it has time left, so every call runs one complete
     * tick.
     */
    static void tick(MinecraftServer server) {
        server.tickServer(() -> true);
    }

    /**
     * Any block that is not air at the point's block position counts as solid; BlockPos.containing
     * floors each coordinate, so (0.5, 64.5, 6.2) checks block (0, 64, 6), which is part of the
     * wall.
     */
    static boolean insideStone(ServerLevel level, Vec3 point) {
        return !level.getBlockState(BlockPos.containing(point)).isAir();
    }

    @Test
    void gunFliesAroundAWallToItsRallyPlaceThenReturnsToItsOwner(@TempDir Path world) {
        var server = new MinecraftServer(world);
        var level = server.overworld();
        var player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "owner"), null);
        player.setPos(0.5, 64, 0.5);
        var platform = new ItemStack(DEItems.DIGITAL_WEAPON_PLATFORM);
        // Wearing the platform on the head keeps the gun alive; emptying this slot at the end is
        // what recalls it.
        player.setItemSlot(EquipmentSlot.HEAD, platform);
        // A wall across the way south, 13 wide and 9 high.
        for (int x = -6; x <= 6; x++) for (int y = 60; y <= 68; y++) level.setBlockAndUpdate(new BlockPos(x, y, 6), Blocks.STONE.defaultBlockState());

        var gun = new FloatingGunFlight(player, platform, 0, GunForm.SNIPER);
        // The wall spans x from -6 to 6 and y from 60 to 68 at z 6. The owner stands at z 0.5 and
        // the rally point is at z 12.5, so a straight flight would pass through stone.
        level.addFreshEntity(gun);
        assertEquals(GunForm.SNIPER, gun.form());
        assertEquals(player.getUUID(), gun.ownerId());
        var home = player.position().add(GunFormation.offset(player, 0));
        // The gun spawns exactly on formation slot 0 (within 1e-6), and home is computed once
        // while the player stays still, so the same point serves the return check later.
        assertTrue(gun.getBoundingBox().getCenter().distanceTo(home) < 1e-6);

        var rally = new GunRallyPoint(Level.OVERWORLD, new Vec3(0.5, 64.5, 12.5));
        gun.command(GunForm.SNIPER, null, rally);
        assertTrue(gun.rallying());
        double closest = Double.MAX_VALUE;
        // The 400-tick cap only bounds the test; the loop stops as soon as rallying turns false.
        // Each tick asserts that the center is outside stone and records the nearest approach to
        // rally slot 0. By the slot offsets in GunGeometryTest, that slot lies at (1.5, 64.5,
        // 12.5).
        for (int tick = 0; tick < 400 && gun.rallying(); tick++) {
            tick(server);
            Vec3 center = gun.getBoundingBox().getCenter();
            assertFalse(insideStone(level, center), () -> "gun inside the wall at " + center);
            closest = Math.min(closest, center.distanceTo(rally.formation(0)));
        }
        // Rallying has to end by itself within the cap, and the gun must have come within one
        // block of its slot on the way.
        assertFalse(gun.rallying());
        assertTrue(closest <= 1, "closest " + closest);
        // Back home around the wall.
        for (int tick = 0; tick < 400; tick++) tick(server);
        assertTrue(gun.getBoundingBox().getCenter().distanceTo(home) < 1, () -> "gun at " + gun.getBoundingBox().getCenter());
        assertFalse(gun.isRemoved());

        // Taking the platform off recalls the gun.
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        // A single tick after the head slot empties is enough for the gun to be gone.
        tick(server);
        assertTrue(gun.isRemoved());
    }
}
