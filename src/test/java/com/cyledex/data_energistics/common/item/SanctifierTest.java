/*
 * Exercises the data sanctifier end to end on a server built for each test: throwing and charging
 * its blade, the released strike, erasing a player and rewarding the caster, the carry-flag
 * payload that tracking clients receive, and the spectator countdown before an erased player
 * respawns. Each test builds its own MinecraftServer in a JUnit temp directory, so no world state
 * carries from one test to the next. The helpers are used in one order: player() registers a
 * player, caster() arms it with a charged sanctifier, and tick() advances the overworld so charge
 * and strike phases can pass.
 */
package com.cyledex.data_energistics.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.ids.AEComponents;

import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.data.DEMobEffects;
import com.cyledex.data_energistics.common.entity.projectile.SanctifierBladeEntity;
import com.cyledex.data_energistics.common.item.powered.sanctifier.SanctifierAttachments;
import com.cyledex.data_energistics.common.item.powered.sanctifier.SanctifierBladeRecovery;
import com.cyledex.data_energistics.common.item.powered.sanctifier.SanctifierCarryState;
import com.cyledex.data_energistics.common.network.packets.sanctifier.SanctifierCarryPayload;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The sanctifier's thrown blade, its charge and strike, the carry flags sent to trackers and the erased player's respawn. */
class SanctifierTest {
    /**
     * A throwaway monster type of 0.6 by 1.8 blocks whose factory builds an anonymous
     * LivingEntity; it gives the strike a non-player target whose health the first test reads.
     */
    private static final EntityType<LivingEntity> MOB = EntityType.Builder.<LivingEntity>of(
            (type, level) -> new LivingEntity(type, level) { }, MobCategory.MONSTER).sized(0.6F, 1.8F).build("mob");

    /**
     * Loads the mod once for the whole class on the dedicated-server side; the items, data
     * components and event listeners used below are only touched after this has run.
     */
    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    /**
     * The random UUID keeps several players on one server apart. The player is added to the
     * overworld and then placed through the player list, so it ticks with the level and the server
     * knows it.
     */
    private static ServerPlayer player(MinecraftServer server, String name) {
        var player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), name), ClientInformation.createDefault());
        server.overworld().addNewPlayer(player);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /**
     * Returns the first sanctifier blade within 20 blocks of the origin, or null when there is
     * none; a caster has only one blade out, so the first is the one just thrown.
     */
    private static SanctifierBladeEntity blade(ServerLevel level) {
        return level.getEntitiesOfClass(SanctifierBladeEntity.class, new net.minecraft.world.phys.AABB(-20, -20, -20, 20, 20, 20), entity -> true)
                .stream().findFirst().orElse(null);
    }

    /** A caster at the origin looking along +Z, a charged sanctifier in hand. */
    private static ServerPlayer caster(MinecraftServer server) {
        // 10,000 AE covers the full 200-tick charge at 12 AE a tick (2,400 AE), so power never
        // cuts the charge short in these tests.
        ItemStack sanctifier = DEItems.DATA_SANCTIFIER.toStack();
        sanctifier.set(AEComponents.STORED_ENERGY, 10_000.0);
        ServerPlayer caster = player(server, "caster");
        caster.setItemInHand(InteractionHand.MAIN_HAND, sanctifier);
        return caster;
    }

    /**
     * Each pass runs one full level tick; the supplier always answering true gives the level its
     * whole time budget.
     */
    private static void tick(ServerLevel level, int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            level.tick(() -> true);
        }
    }

    /**
     * Throws the blade at a mob five blocks ahead on +Z, holds the charge past its cap, then
     * releases it and lets the strike play out.
     */
    @Test
    void chargedBladeCarriesTheCasterToItsTargetAndStrikes(@TempDir Path world) {
        var server = new MinecraftServer(world);
        ServerLevel level = server.overworld();
        ServerPlayer caster = caster(server);
        ItemStack sanctifier = caster.getMainHandItem();
        LivingEntity mob = MOB.create(level);
        mob.setPos(0, 0, 5);
        level.addFreshEntity(mob);

        // use starts the throw and answers CONSUME; the stack then records the spawned blade's
        // UUID, which ties the item to its entity.
        assertEquals(InteractionResult.CONSUME, DEItems.DATA_SANCTIFIER.get().use(level, caster, InteractionHand.MAIN_HAND).getResult());
        SanctifierBladeEntity blade = blade(level);
        assertEquals(blade.getUUID(), sanctifier.get(DEDataComponents.SANCTIFIER_BLADE.get()));
        // One blade a caster: a second throw is refused while the first is out.
        assertFalse(SanctifierBladeRecovery.get(server).canCharge(caster, DEItems.DATA_SANCTIFIER.toStack()));
        // 210 ticks is 10 past the 200-tick cap, so the checks below also prove the charge stops:
        // 10,000 − 2,400 = 7,600 AE is left, not less, and the attachment stays at 200.
        tick(level, 210);
        // 12 AE a tick up to the full 200 ticks; the life reduction grows to level 4.
        assertEquals(10_000.0 - 200 * 12, DEItems.DATA_SANCTIFIER.get().getAECurrentPower(sanctifier));
        assertEquals(4, caster.getEffect(DEMobEffects.LIFE_REDUCTION).getAmplifier());
        // The charge count lives in an attachment on the player, not on the stack.
        assertEquals(200, caster.getData(DEAttachments.SANCTIFIER_CHARGE).ticks());

        // Releasing ends the charge and strikes at once: the position and effect checks below need
        // no tick in between.
        caster.releaseUsingItem();
        // The strike moves the caster 1.4 blocks short of the target; the life reduction now lasts 800 ticks.
        assertEquals(5.0 - 1.4, caster.getZ(), 1.0e-6);
        assertEquals(800, caster.getEffect(DEMobEffects.LIFE_REDUCTION).getDuration());
        // Ten ticks are enough for the strike's damage phase to pass; mob health going from 20 to
        // exactly 10 shows the damage landed once and not twice.
        tick(level, 10);
        // Half the panel damage of 20 lands once, at phase 26.
        assertEquals(20.0F - 10.0F, mob.getHealth());
    }

    /**
     * Same charge and release as the first test, but the target on the +Z line at z = 5 is a
     * player.
     */
    @Test
    void fullStrikeErasesAPlayerAndRewardsTheCaster(@TempDir Path world) {
        var server = new MinecraftServer(world);
        ServerLevel level = server.overworld();
        ServerPlayer caster = caster(server);
        ServerPlayer target = player(server, "target");
        target.setPos(0, 0, 5);

        DEItems.DATA_SANCTIFIER.get().use(level, caster, InteractionHand.MAIN_HAND);
        tick(level, 210);
        caster.releaseUsingItem();
        tick(level, 10);
        assertFalse(target.isAlive());
        // The pending respawn flag set here is what the respawn handler reads in the last test;
        // erasing sets it, and the countdown's end removes it.
        assertTrue(target.getData(DEAttachments.SANCTIFIER_RESPAWN).pending());
        assertEquals(3, caster.getEffect(DEMobEffects.DATA_OVERLOAD).getAmplifier());
    }

    /**
     * Two player ticks with nothing changed between them must send exactly one carry payload: the
     * first reports the new state, the second finds no change.
     */
    @Test
    void carryFlagsGoToTrackersOnlyWhenTheyChange(@TempDir Path world) {
        var server = new MinecraftServer(world);
        ServerPlayer carrier = player(server, "carrier");
        ItemStack sanctifier = DEItems.DATA_SANCTIFIER.toStack();
        sanctifier.set(AEComponents.STORED_ENERGY, 1.0);
        // Slot 3 of the inventory, not the hand: carrying counts anywhere in the inventory, and 1
        // AE of stored energy is enough to count as powered.
        carrier.getInventory().items.set(3, sanctifier);
        // Drains whatever player creation queued, so the count below sees only what the two ticks
        // sent.
        PacketDistributor.drainSent();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(carrier));
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(carrier));
        var sent = PacketDistributor.drainSent().stream().filter(s -> s.payload() instanceof SanctifierCarryPayload).toList();
        assertEquals(1, sent.size());
        var payload = (SanctifierCarryPayload) sent.getFirst().payload();
        assertEquals(3, payload.flags(), "carried and powered, blade home");

        // A client decodes it and records the flags on the carrier it tracks.
        var client = new ClientLevel(Level.OVERWORLD);
        // The client player shares the carrier's profile and, through setId, its entity id, so the
        // decoded payload's id resolves to this entity.
        var seen = new LocalPlayer(client, carrier.getGameProfile());
        seen.setId(carrier.getId());
        client.addEntity(seen);
        // Encoding and decoding through the stream codec checks the wire form, not only the
        // in-memory record; decoded flags 3 become the state carried, powered and not deployed.
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess(), ConnectionType.OTHER);
        SanctifierCarryPayload.STREAM_CODEC.encode(buffer, payload);
        SanctifierCarryPayload.handle(SanctifierCarryPayload.STREAM_CODEC.decode(buffer), PayloadRegistrar.directContext(seen));
        assertEquals(new SanctifierCarryState(true, true, false), SanctifierCarryState.tracked(seen));
        // Powered or deployed without being carried is no state.
        assertThrows(IllegalArgumentException.class, () -> new SanctifierCarryPayload(carrier.getId(), carrier.getUUID(), 4));
    }

    /**
     * The respawn attachment is set by hand as an erase would leave it: a countdown of 400 ticks
     * (20 seconds at 20 ticks a second), SURVIVAL as the mode to restore, and pending set.
     */
    @Test
    void erasedPlayerWaitsTwentySecondsAsASpectator(@TempDir Path world) {
        var server = new MinecraftServer(world);
        ServerPlayer erased = player(server, "erased");
        erased.setData(DEAttachments.SANCTIFIER_RESPAWN, new SanctifierAttachments.Respawn(400, GameType.SURVIVAL, true));
        // With pending set, the respawn event puts the player into spectator mode instead of the
        // stored mode.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(erased, false));
        assertEquals(GameType.SPECTATOR, erased.gameMode.getGameModeForPlayer());
        // The countdown keeps the spectator mode.
        assertFalse(erased.setGameMode(GameType.SURVIVAL));
        // 399 ticks leave one tick on the 400-tick countdown, so the player is still a spectator
        // afterwards.
        for (int tick = 0; tick < 399; tick++) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(erased));
        }
        assertTrue(erased.isSpectator());
        // The 400th tick restores SURVIVAL and removes the attachment, so a later respawn takes
        // the normal path.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(erased));
        assertEquals(GameType.SURVIVAL, erased.gameMode.getGameModeForPlayer());
        assertFalse(erased.hasData(DEAttachments.SANCTIFIER_RESPAWN));
    }
}
