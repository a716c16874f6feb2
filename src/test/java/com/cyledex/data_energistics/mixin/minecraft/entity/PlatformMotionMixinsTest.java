/*
 * Exercises the platform motion mixins on Entity, Player, LivingEntity, LocalPlayer and the server
 * packet listener through the PLATFORM_MOTION attachment. Tests set the attachment's locked,
 * input, inputAt, permits, noclip and permanentFlight fields directly to pick each case. One
 * server is started for the whole class, but every test creates a fresh player, so attachment
 * state never carries between tests. The cancelled helper adds a cancellable CallbackInfo to the
 * handler's arguments and reports whether the handler cancelled it.
 */
package com.cyledex.data_energistics.mixin.minecraft.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.weapon.platform.ability.PlatformMotion;
import com.cyledex.data_energistics.mixin.AppliedMixin;
import com.cyledex.data_energistics.mixin.minecraft.network.PlatformMovementPacketMixin;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The platform's movement lock, noclip, flight pose and permanent flight, as the motion mixins gate a player's moves, packets and limbs. */
class PlatformMotionMixinsTest {
    static MinecraftServer server;

    @BeforeAll
    static void start(@TempDir Path world) throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        server = new MinecraftServer(world);
    }

    /**
     * Each call creates and registers a new player, so the motion attachment always starts from
     * its defaults.
     */
    static ServerPlayer player() {
        var player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "pilot"), null);
        server.getPlayerList().placeNewPlayer(player);
        server.overworld().addNewPlayer(player);
        return player;
    }

    /**
     * Returns true when the handler cancelled, meaning the vanilla code it guards would be
     * skipped.
     */
    static boolean cancelled(AppliedMixin mixin, String handler, Object self, Object... arguments) throws Throwable {
        var callback = new CallbackInfo(handler, true);
        // The callback goes last, after the handler's own arguments, matching the order an inject
        // handler takes.
        var all = new Object[arguments.length + 1];
        System.arraycopy(arguments, 0, all, 0, arguments.length);
        all[arguments.length] = callback;
        // The handler name is used both to find the method and as the callback's id.
        mixin.call(handler, self, all);
        return callback.isCancelled();
    }

    @Test
    void aLockedPlayerMovesOnlyUnderAPermitAndTravelsByItsInputAlone() throws Throwable {
        var entity = new AppliedMixin(PlatformMotionEntityMixin.class, Entity.class);
        var travel = new AppliedMixin(PlatformMotionTravelMixin.class, Player.class);
        var player = player();
        var motion = player.getData(DEAttachments.PLATFORM_MOTION);
        // With the lock off, travel is left to vanilla.
        assertFalse(cancelled(travel, "dataEnergistics$inputOnly", player, Vec3.ZERO), "unlocked: vanilla travel");
        motion.locked = true;
        // A locked player with no permits has movement, position and velocity changes all
        // cancelled.
        assertTrue(cancelled(entity, "dataEnergistics$movement", player, MoverType.SELF, new Vec3(0, 0, 1)));
        assertTrue(cancelled(entity, "dataEnergistics$position", player, 1.0, 2.0, 3.0));
        assertTrue(cancelled(entity, "dataEnergistics$velocity", player, new Vec3(0, 0, 1)));

        // Travel is replaced by the input's motion; its permit is given back afterwards.
        motion.input = 1;
        // fallDistance starts at 3 so the test can see input-driven travel reset it to 0.
        player.fallDistance = 3;
        assertTrue(cancelled(travel, "dataEnergistics$inputOnly", player, Vec3.ZERO));
        // The travel handler sets the player's motion to exactly PlatformMotion.inputMotion for
        // input 1.
        assertEquals(PlatformMotion.inputMotion(player, 1), player.getDeltaMovement());
        assertEquals(0, player.fallDistance);
        assertEquals(0, motion.permits);
        // With one permit, both the movement and velocity handlers let the call through even
        // though the player is locked.
        motion.permits = 1;
        assertFalse(cancelled(entity, "dataEnergistics$movement", player, MoverType.SELF, new Vec3(0, 0, 1)));
        assertFalse(cancelled(entity, "dataEnergistics$velocity", player, new Vec3(0, 0, 1)));
    }

    @Test
    void noclipSkipsCollisionButNotTheWorldBorder() throws Throwable {
        var entity = new AppliedMixin(PlatformMotionEntityMixin.class, Entity.class);
        var player = player();
        player.getData(DEAttachments.PLATFORM_MOTION).noclip = true;
        // A short move under noclip is allowed and turns on noPhysics, so collision is skipped.
        assertFalse(cancelled(entity, "dataEnergistics$movement", player, MoverType.SELF, new Vec3(0, 0, 1)));
        assertTrue(player.noPhysics);
        // A move of 1e8 blocks along z crosses the world border and is cancelled even under
        // noclip.
        assertTrue(cancelled(entity, "dataEnergistics$movement", player, MoverType.SELF, new Vec3(0, 0, 1.0e8)));
    }

    @Test
    void aLockedPlayersMovePacketPassesOnlyAlongItsRecentInput() throws Throwable {
        var packets = new AppliedMixin(PlatformMovementPacketMixin.class, ServerGamePacketListenerImpl.class);
        var player = player();
        var motion = player.getData(DEAttachments.PLATFORM_MOTION);
        List<Integer> passed = new ArrayList<>();
        // Records the permit count at the moment vanilla handling runs, so each entry shows
        // whether that packet was passed with a permit.
        Operation<Void> original = args -> {
            passed.add(motion.permits);
            return null;
        };
        // The two packets are half a block forward and half a block back along z, both on the
        // ground.
        var ahead = new ServerboundMovePlayerPacket(player.getX(), player.getY(), player.getZ() + 0.5, true);
        var behind = new ServerboundMovePlayerPacket(player.getX(), player.getY(), player.getZ() - 0.5, true);
        // Unlocked, even the backward packet goes to vanilla, with a permit count of 0.
        packets.call("dataEnergistics$inputMovement", player.connection, behind, original);
        assertEquals(List.of(0), passed, "unlocked: vanilla handles it, no permit");

        motion.locked = true;
        motion.input = 1;
        // The input is stamped at the current tick, so it counts as recent.
        motion.inputAt = player.tickCount;
        // The three packets are sent in order: forward, backward, then one with zero position and
        // not on the ground.
        for (var packet : List.of(ahead, behind, new ServerboundMovePlayerPacket(0, 0, 0, false))) {
            packets.call("dataEnergistics$inputMovement", player.connection, packet, original);
        }
        // Forward (facing +z) passes under a permit, backwards is dropped, a rotation-only packet passes.
        assertEquals(List.of(0, 1, 1), passed);
        // With the input stamped six ticks ago, it no longer counts as recent.
        motion.inputAt = player.tickCount - 6;
        packets.call("dataEnergistics$inputMovement", player.connection, ahead, original);
        // The forward packet is now dropped, so no entry is added after the earlier three.
        assertEquals(3, passed.size(), "stale input counts as none");
        // The permit count is back at 0 after the stale packet.
        assertEquals(0, motion.permits);
    }

    @Test
    void anAirborneFlyingOrLockedPlayerHoldsStillLimbs() throws Throwable {
        var pose = new AppliedMixin(PlatformFlightAnimationMixin.class, LivingEntity.class);
        var player = player();
        player.getAbilities().flying = true;
        // Flying but on the ground: the pose handler must leave vanilla's limb animation alone.
        player.setOnGround(true);
        assertFalse(cancelled(pose, "dataEnergistics$airbornePose", player, false), "on the ground: vanilla");
        player.setOnGround(false);
        // The walk speed is set non-zero so the test can see the handler zero it while airborne.
        player.walkAnimation.setSpeed(0.8F);
        assertTrue(cancelled(pose, "dataEnergistics$airbornePose", player, false));
        assertEquals(0, player.walkAnimation.speed());
        // Airborne but no longer flying, the pose falls back to vanilla unless the lock is on.
        player.getAbilities().flying = false;
        assertFalse(cancelled(pose, "dataEnergistics$airbornePose", player, false));
        player.getData(DEAttachments.PLATFORM_MOTION).locked = true;
        assertTrue(cancelled(pose, "dataEnergistics$airbornePose", player, false));
    }

    @Test
    void permanentFlightCountsAsAlwaysFlyingOnTheClient() throws Throwable {
        // The client flight mixin is looked up by class name, and the player is a LocalPlayer in a
        // client level.
        var flight = new AppliedMixin(Class.forName("com.cyledex.data_energistics.mixin.minecraft.client.player.PlatformFlightModeMixin"), LocalPlayer.class);
        var player = new LocalPlayer(new ClientLevel(Level.OVERWORLD), new GameProfile(UUID.randomUUID(), "pilot"));
        // The wrapped check always answers false, so a true result can only come from the
        // permanent flight flag.
        Operation<Boolean> survival = args -> false;
        // Without the flag the handler returns the wrapped check's answer unchanged.
        assertFalse((Boolean) flight.call("dataEnergistics$permanentFlight", player, null, survival), "no platform data");
        player.getData(DEAttachments.PLATFORM_MOTION).permanentFlight = true;
        assertTrue((Boolean) flight.call("dataEnergistics$permanentFlight", player, null, survival));
    }
}
