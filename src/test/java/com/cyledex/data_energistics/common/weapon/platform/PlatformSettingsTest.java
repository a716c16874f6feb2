/*
 * Drives the platform's request handler, PlatformRpc.request, as if the player's client sent each
 * request. Results are read back from data components on the head-slot platform and its gun
 * stacks, and from the PlatformRuntime the ticker keeps per player. Requests take effect only
 * after OPEN has opened the platform window, and RALLY only once the window is closed again. These
 * players carry no singularity, so an enabled gun reports "network" rather than firing. Each test
 * removes the platform and ticks once at the end.
 */
package com.cyledex.data_energistics.common.weapon.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.weapon.platform.model.GunAmmunition;
import com.cyledex.data_energistics.common.weapon.platform.network.PlatformRpc;
import com.cyledex.data_energistics.common.weapon.platform.runtime.PlatformRuntime;
import com.cyledex.data_energistics.common.weapon.platform.runtime.WeaponPlatformTicker;
import com.cyledex.data_energistics.common.weapon.platform.storage.GunSettings;
import com.cyledex.data_energistics.common.weapon.platform.storage.WeaponPlatformInventory;
import com.lowdragmc.lowdraglib2.syncdata.rpc.RPCSender;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Settings, locks and the rally point, sent as the platform's requests to a worn platform with two guns. */
class PlatformSettingsTest {
    /**
     * One server shared by both tests.
     */
    static MinecraftServer server;

    @BeforeAll
    static void start(@TempDir Path world) throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        server = new MinecraftServer(world);
    }

    static final class Hostile extends Mob implements Enemy {
        Hostile(EntityType<Hostile> type, Level level) { super(type, level); }
    }

    /**
     * The player stands at (0.5, 70, 0.5) and is added to the overworld; the chip and two guns are
     * installed before the platform is worn.
     */
    static ServerPlayer wearer() {
        var player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "owner"), null);
        player.setPos(0.5, 70, 0.5);
        server.overworld().addNewPlayer(player);
        var platform = new ItemStack(DEItems.DIGITAL_WEAPON_PLATFORM);
        var inventory = new WeaponPlatformInventory(platform);
        inventory.insertItem(WeaponPlatformInventory.CHIP_SLOT, new ItemStack(DEItems.COMPLEXIFIED_BIOCHIPS), false);
        inventory.insertItem(0, new ItemStack(DEItems.DIGITAL_FLOATING_GUN), false);
        inventory.insertItem(1, new ItemStack(DEItems.DIGITAL_FLOATING_GUN), false);
        player.setItemSlot(EquipmentSlot.HEAD, platform);
        return player;
    }

    /**
     * Hostiles share the player's x and height and differ only in z, so distance and look
     * direction decide between them.
     */
    static Hostile hostile(double z) {
        var hostile = new Hostile(EntityType.Builder.<Hostile>of(Hostile::new, MobCategory.MONSTER).sized(0.6F, 1.9F).build("hostile"), server.overworld());
        hostile.setPos(0.5, 70, z);
        server.overworld().addFreshEntity(hostile);
        return hostile;
    }

    /**
     * The player tick drives the platform; the runtime returned afterwards holds gun states,
     * targets and locks.
     */
    static PlatformRuntime tick(ServerPlayer player) {
        player.tick();
        return WeaponPlatformTicker.runtime(player);
    }

    static void send(ServerPlayer player, int operation, int slot, int argument) { PlatformRpc.request(RPCSender.ofClient(player), operation, slot, argument); }

    /**
     * The inventory is wrapped afresh from the head stack, and a gun without GUN_SETTINGS reads as
     * GunSettings.DEFAULT.
     */
    static GunSettings gun(ServerPlayer player, int slot) {
        return new WeaponPlatformInventory(player.getItemBySlot(EquipmentSlot.HEAD)).getStackInSlot(slot).getOrDefault(DEDataComponents.GUN_SETTINGS, GunSettings.DEFAULT);
    }

    @Test
    void perGunAndPlatformSettingsAreStoredOnTheItemAndStopOrRedirectTheGuns() {
        var player = wearer();
        var platform = player.getItemBySlot(EquipmentSlot.HEAD);
        send(player, PlatformRpc.ENABLED, 0, 0);
        // The window is not yet open, so the request is dropped and gun 0 stays enabled.
        assertTrue(gun(player, 0).enabled(), "closed window: ignored");
        send(player, PlatformRpc.OPEN, 0, 0);

        // Argument 0 turns gun 0 off; AMMUNITION stores the ammunition's ordinal on gun 1.
        send(player, PlatformRpc.ENABLED, 0, 0);
        send(player, PlatformRpc.AMMUNITION, 1, GunAmmunition.ECHO.ordinal());
        assertFalse(gun(player, 0).enabled());
        assertEquals(GunAmmunition.ECHO, gun(player, 1).ammunition());
        var guns = tick(player).guns;
        assertEquals("disabled", guns.get(0).state());
        // Gun 1 is enabled but has no grid link, so it reports "network" while still keeping ECHO
        // as its selection.
        assertEquals("network", guns.get(1).state(), "enabled but unlinked");
        assertEquals(GunAmmunition.ECHO, guns.get(1).selected());

        // Out-of-range values, slots and unknown operations change nothing.
        send(player, PlatformRpc.AMMUNITION, 1, 5);
        send(player, PlatformRpc.ENABLED, 9, 0);
        send(player, PlatformRpc.TARGETS, 0, 3);
        send(player, 99, 1, 0);
        assertEquals(GunAmmunition.ECHO, gun(player, 1).ammunition());
        // The target mask is still absent, which shows the argument 3 request wrote nothing.
        assertFalse(platform.has(DEDataComponents.PLATFORM_TARGETS));

        // The platform-wide attack switch stops every gun; the target mask flips one bit.
        send(player, PlatformRpc.ATTACK, 0, 0);
        // After the attack switch stores false, the TARGETS request with argument 1 leaves the
        // mask at 3.
        send(player, PlatformRpc.TARGETS, 0, 1);
        assertEquals(false, platform.get(DEDataComponents.PLATFORM_ATTACK_ENABLED));
        assertEquals(3, platform.get(DEDataComponents.PLATFORM_TARGETS));
        // Gun 1 was "network" before; the platform-wide switch now overrides its own enabled
        // setting.
        assertEquals("disabled", tick(player).guns.get(1).state());
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        player.tick();
    }

    @Test
    void lockedTargetWinsOverTheNearestAndRallyPointGoesOnEveryGun() {
        var player = wearer();
        // The player faces south (+z), so the hostile at z 8 is ahead and farther away, and the
        // one at z -3 is behind and closer.
        var near = hostile(-3);
        var aimed = hostile(8);
        send(player, PlatformRpc.OPEN, 0, 0);
        // Looking straight up, the lock toggle finds nothing, so guns fall back to the nearest
        // hostile and the lock set stays empty.
        player.setXRot(-90);
        send(player, PlatformRpc.LOCK, 0, PlatformRpc.LOCK_TOGGLE);
        assertEquals(near.getId(), tick(player).guns.get(0).target(), "no lock: the nearest hostile");
        assertTrue(WeaponPlatformTicker.runtime(player).locks.isEmpty(), "nothing aimed at up there");

        player.setXRot(0);
        // Looking level south, the toggle locks the hostile ahead, and both guns choose it over
        // the closer one.
        send(player, PlatformRpc.LOCK, 0, PlatformRpc.LOCK_TOGGLE);
        var state = tick(player);
        assertTrue(state.locks.contains(aimed.getUUID()));
        assertEquals(aimed.getId(), state.guns.get(0).target());
        assertEquals(aimed.getId(), state.guns.get(1).target());
        // state is the same runtime object the request changes, so the second toggle empties its
        // locks without another tick.
        send(player, PlatformRpc.LOCK, 0, PlatformRpc.LOCK_TOGGLE);
        assertTrue(state.locks.isEmpty(), "a second toggle releases it");

        // Rally: refused while the window is open, then set 1.5 blocks above where the look, 30 degrees down
        // (south), meets the floor's top face.
        for (int z = 0; z < 32; z++) server.overworld().setBlock(new BlockPos(0, 60, z), Blocks.STONE.defaultBlockState(), 3);
        player.setXRot(30);
        var eye = player.getEyePosition();
        // Steps along the view vector until y reaches 61. With an eye height near 71.6, that is a
        // drop of about 10.6, or about 18.4 blocks south at 30 degrees, inside the row.
        var floor = eye.add(player.getViewVector(1.0F).scale((61 - eye.y) / player.getViewVector(1.0F).y));
        // The window is still open from OPEN, so this rally request is refused and gun 0 gets no
        // rally point.
        send(player, PlatformRpc.RALLY, 0, 0);
        // The wrapper is made before the later requests and read after them.
        var stored = new WeaponPlatformInventory(player.getItemBySlot(EquipmentSlot.HEAD));
        assertNull(stored.getStackInSlot(0).get(DEDataComponents.GUN_RALLY_POINT));
        player.closeContainer();
        send(player, PlatformRpc.RALLY, 0, 0);
        // One RALLY request sets the same point, 1.5 blocks above the hit, together with the
        // overworld dimension on both guns.
        for (int slot = 0; slot < 2; slot++) {
            var rally = stored.getStackInSlot(slot).get(DEDataComponents.GUN_RALLY_POINT);
            assertNotNull(rally);
            assertTrue(rally.position().distanceTo(floor.add(0, 1.5, 0)) < 1e-6, rally + " aimed at " + floor);
            assertEquals(server.overworld().dimension(), rally.dimension());
        }
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        player.tick();
    }
}
