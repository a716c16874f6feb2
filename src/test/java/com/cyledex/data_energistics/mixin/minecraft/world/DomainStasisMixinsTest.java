/*
 * Writes a saved stasis domain into the world folder before the server starts, so the server loads
 * it. The tests then call the domain mixins' handlers through AppliedMixin for things placed
 * inside and outside that domain. INSIDE, at block (20, 20), lies in chunk (1, 1) within the
 * domain; OUTSIDE, at block x 40, lies in chunk 2, past its edge. held() and the block-event check
 * read what the domain has held by saving StasisDomainSavedData into a fresh tag. All tests share
 * one server and its saved data, so counts are taken against a baseline.
 */
package com.cyledex.data_energistics.mixin.minecraft.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.data.DEMobEffects;
import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomain;
import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomainSavedData;
import com.cyledex.data_energistics.mixin.AppliedMixin;
import com.cyledex.data_energistics.mixin.minecraft.entity.PlatformMotionEntityMixin;
import com.cyledex.data_energistics.mixin.minecraft.network.PlatformMovementPacketMixin;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.authlib.GameProfile;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.BlockEventData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** A stasis domain over chunks (-1..1, -1..1), as the domain mixins freeze what stands in it and hold what reaches it. */
public class DomainStasisMixinsTest {
    /**
     * Prefix for the mixins that are loaded by name with Class.forName rather than by class
     * literal.
     */
    static final String MIXINS = "com.cyledex.data_energistics.mixin.minecraft.";
    /**
     * A bare LivingEntity type built from an empty anonymous subclass. It is visible to the
     * package, so CannonExplosionDamageMixinTest reuses it for targets and payloads.
     */
    static final EntityType<LivingEntity> MOB = EntityType.Builder.<LivingEntity>of(
            (type, level) -> new LivingEntity(type, level) { }, MobCategory.MONSTER).sized(0.6F, 1.8F).build("mob");
    /**
     * Block 20 on x and z is chunk 1 (20 / 16, rounded down), inside chunks -1..1.
     */
    static final BlockPos INSIDE = new BlockPos(20, 64, 20);
    /**
     * Block 40 on x is chunk 2, one past the domain's edge; z 0 is chunk 0.
     */
    static final BlockPos OUTSIDE = new BlockPos(40, 64, 0);
    static MinecraftServer server;
    static ServerLevel level;

    /** Saves a 3-chunk domain centred on chunk (0, 0) in world, as a server would have left it. */
    public static void saveDomain(Path world) throws IOException {
        var domain = new StasisDomain(UUID.randomUUID(), Level.OVERWORLD, 0, 0, 64, 3, Long.MAX_VALUE);
        var data = new CompoundTag();
        // The domain is encoded with its own codec as a one-element list under domains.
        data.put("domains", StasisDomain.CODEC.listOf().encodeStart(NbtOps.INSTANCE, List.of(domain)).getOrThrow());
        // The other held collections start empty, so every held impact or block event counted
        // later came from the handlers.
        for (String key : List.of("impacts", "chunks", "block_events")) data.put(key, new ListTag());
        data.put("cooldowns", new CompoundTag());
        var root = new CompoundTag();
        // The record sits under a data tag in the root, and the file goes into the world's data
        // folder.
        root.put("data", data);
        Files.createDirectories(world.resolve("data"));
        try (var out = new DataOutputStream(Files.newOutputStream(world.resolve("data/data_energistics_stasis_domains.dat")))) {
            NbtIo.writeAnyTag(root, out);
        }
    }

    @BeforeAll
    static void start(@TempDir Path world) throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        // The domain file must exist before the server is constructed, so that the saved data
        // built from this world contains the domain.
        saveDomain(world);
        server = new MinecraftServer(world);
        level = server.overworld();
    }

    static <T extends Entity> T at(T entity, BlockPos pos) {
        // The position is set before the entity joins the level, so it enters already inside or
        // outside the domain.
        entity.setPos(pos.getX(), pos.getY(), pos.getZ());
        // Players go through the player list and addNewPlayer; every other entity goes through
        // addFreshEntity.
        if (entity instanceof ServerPlayer player) {
            server.getPlayerList().placeNewPlayer(player);
            level.addNewPlayer(player);
        } else {
            level.addFreshEntity(entity);
        }
        return entity;
    }

    /**
     * A variadic form of the cancel check: the handler's own arguments come first, and the
     * cancellable CallbackInfo is appended last.
     */
    static boolean cancelled(AppliedMixin mixin, String handler, Object self, Object... arguments) throws Throwable {
        var callback = new CallbackInfo(handler, true);
        // Calling toArray into an array one element longer copies the arguments and leaves the
        // final slot for the callback. List.of throws on a null argument, so no argument here may
        // be null.
        var all = List.of(arguments).toArray(new Object[arguments.length + 1]);
        all[arguments.length] = callback;
        mixin.call(handler, self, all);
        return callback.isCancelled();
    }

    static int held() {
        // Counts held impacts by saving the domain data into a fresh tag and measuring its impacts
        // list.
        return StasisDomainSavedData.get(server).save(new CompoundTag(), null).getList("impacts", 10).size();
    }

    @Test
    void aFrozenMobSkipsItsTickAndMovesAndItsPushesAndVelocityChangesAreHeld() throws Throwable {
        var push = new AppliedMixin(Class.forName(MIXINS + "entity.DomainEntityPushMixin"), Entity.class);
        var motion = new AppliedMixin(PlatformMotionEntityMixin.class, Entity.class);
        var tick = new AppliedMixin(DomainEntityTickMixin.class, ServerLevel.class);
        var inside = at(MOB.create(level), INSIDE);
        var outside = at(MOB.create(level), OUTSIDE);
        // A baseline is needed because held impacts persist on the shared server across tests.
        int before = held();
        // Outside the domain no handler cancels, and nothing is held.
        assertFalse(cancelled(push, "dataEnergistics$defer", outside, 1.0, 0.0, 0.0));
        assertFalse(cancelled(motion, "dataEnergistics$velocity", outside, new Vec3(1, 0, 0)));
        assertFalse(cancelled(tick, "dataEnergistics$entity", level, outside));
        assertEquals(before, held());

        // A push on a frozen mob is cancelled and held as one impact.
        assertTrue(cancelled(push, "dataEnergistics$defer", inside, 1.0, 0.0, 0.0));
        assertTrue(cancelled(push, "dataEnergistics$defer", inside, 0.0, 0.0, 0.0), "a zero push is dropped, not held");
        assertEquals(before + 1, held());
        // Writing the mob's current velocity back is cancelled without holding an impact, since
        // nothing changes.
        assertTrue(cancelled(motion, "dataEnergistics$velocity", inside, inside.getDeltaMovement()), "an unchanged write holds nothing");
        assertEquals(before + 1, held());
        // A changed velocity is held as a second impact.
        assertTrue(cancelled(motion, "dataEnergistics$velocity", inside, new Vec3(0, 0.5, 0)));
        assertEquals(before + 2, held());
        // Self-driven movement of a frozen mob is cancelled outright.
        assertTrue(cancelled(motion, "dataEnergistics$movement", inside, MoverType.SELF, new Vec3(0, 0, 1)));
        assertTrue(cancelled(tick, "dataEnergistics$entity", level, inside));
        // After these calls the frozen mob carries the RADIX_STASIS effect.
        assertTrue(inside.hasEffect(DEMobEffects.RADIX_STASIS));
    }

    @Test
    void aFrozenPlayersPacketsAreDropped() throws Throwable {
        // Both mixins act on a player's connection, taken from the player placed by at.
        var interaction = new AppliedMixin(Class.forName(MIXINS + "network.DomainPlayerInteractionMixin"), ServerGamePacketListenerImpl.class);
        var movement = new AppliedMixin(PlatformMovementPacketMixin.class, ServerGamePacketListenerImpl.class);
        var frozen = at(new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "frozen"), null), INSIDE);
        var free = at(new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "free"), null), OUTSIDE);
        assertTrue(cancelled(interaction, "dataEnergistics$freeze", frozen.connection));
        assertFalse(cancelled(interaction, "dataEnergistics$freeze", free.connection));
        // An array cell, so the lambda can count how many times the wrapped movement handling ran.
        int[] moves = {0};
        Operation<Void> original = args -> {
            moves[0]++;
            return null;
        };
        // The packet's position (20, 64, 21) is still in chunk (1, 1); the same packet goes to
        // both connections.
        var packet = new ServerboundMovePlayerPacket(20, 64, 21, true);
        // The frozen player's movement never reaches the wrapped handling, while the free player's
        // reaches it once.
        movement.call("dataEnergistics$inputMovement", frozen.connection, packet, original);
        assertEquals(0, moves[0]);
        movement.call("dataEnergistics$inputMovement", free.connection, packet, original);
        assertEquals(1, moves[0]);
    }

    @Test
    void blockEventsAndChunkTicksInAFrozenChunkAreHeld() throws Throwable {
        var events = new AppliedMixin(DomainBlockEventMixin.class, ServerLevel.class);
        // A block event queued in a frozen chunk is cancelled; one queued in a free chunk is not.
        assertTrue(cancelled(events, "dataEnergistics$enqueue", level, INSIDE, Blocks.STONE, 1, 2));
        assertFalse(cancelled(events, "dataEnergistics$enqueue", level, OUTSIDE, Blocks.STONE, 1, 2));
        var queued = new CallbackInfoReturnable<Boolean>("doBlockEvent", true);
        // Runs an event equal to the one held above, as if it came up for processing; the
        // returnable callback carries the handler's answer.
        events.call("dataEnergistics$pending", level, new BlockEventData(INSIDE, Blocks.STONE, 1, 2), queued);
        assertEquals(false, queued.getReturnValue(), "an already queued event reports not run");
        // The save shows a single block event, so the equal event was not held a second time.
        assertEquals(1, StasisDomainSavedData.get(server).save(new CompoundTag(), null).getList("block_events", 10).size(),
                "equal events are held once");

        var chunks = new AppliedMixin(DomainLevelTickMixin.class, ServerLevel.class);
        // Random ticks are cancelled for chunk (1, 1), inside the domain, and not for chunk (2,
        // 0), outside it.
        assertTrue(cancelled(chunks, "dataEnergistics$freezeRandom", level, new LevelChunk(level, 1, 1), 3));
        assertFalse(cancelled(chunks, "dataEnergistics$freezeRandom", level, new LevelChunk(level, 2, 0), 3));
    }
}
