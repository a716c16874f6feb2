/*
 * Drives the light saber through real use, on a fresh server level for each test. thrower gives a
 * player a charged saber, begins use, ticks the level for the draw time and releases. The tests
 * then find the ThrownLightSaberEntity inside AROUND and tick until it is removed. They check the
 * energy cost of a throw, a single hit on the way out, the return to the hand or the inventory,
 * and saving and loading in mid-flight. They also check the cases where nothing is thrown, or
 * where the saber drops because its owner is gone.
 */
package com.cyledex.data_energistics.common.entity.projectile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.ids.AEComponents;

import com.cyledex.data_energistics.common.data.DEEntities;
import com.cyledex.data_energistics.common.data.DEItems;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The started mod's light saber thrown by a plain use, flying out and back to its thrower on a stand-in server. */
class ThrownLightSaberTest {
    /**
     * A bare monster-category living entity of player size, used as a target. It starts with the
     * 20 health that the damage checks subtract from.
     */
    private static final EntityType<LivingEntity> MOB = EntityType.Builder.<LivingEntity>of(
            (type, level) -> new LivingEntity(type, level) { }, MobCategory.MONSTER).sized(0.6F, 1.8F).build("mob");
    /**
     * A box around the origin from y 40 to 90 that covers the thrower at y 64 and the saber's
     * flight. It is used to find thrown sabers and dropped items.
     */
    private static final AABB AROUND = new AABB(-20, 40, -20, 20, 90, 20);

    @BeforeAll
    static void start() throws Exception {
        // One loader start serves all tests. Each test builds its own server in its own temp
        // directory, so entities never leak between tests.
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    /** A thrower at the origin looking south (+z), holding a saber with the energy, who draws it for the ticks. */
    private static ServerPlayer thrower(ServerLevel level, double energy, int drawn) {
        var player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "thrower"), ClientInformation.createDefault());
        player.setPos(0.5, 64, 0.5);
        // The player must be in the level before use, because the throw spawns its entity into
        // this level.
        level.addNewPlayer(player);
        ItemStack saber = DEItems.DATA_LIGHT_SABER.toStack();
        // Energy is set directly on the stack. The tests rely on a throw costing 400, so 399 is
        // one short.
        saber.set(AEComponents.STORED_ENERGY, energy);
        player.setItemInHand(InteractionHand.MAIN_HAND, saber);
        DEItems.DATA_LIGHT_SABER.get().use(level, player, InteractionHand.MAIN_HAND);
        // Each level tick advances the held use by one tick. The draw length decides whether the
        // release throws: 10 ticks does, 5 does not.
        for (int tick = 0; tick < drawn; tick++) level.tick(() -> true);
        player.releaseUsingItem();
        return player;
    }

    private static ThrownLightSaberEntity thrown(ServerLevel level) {
        // Returns null when no saber is in flight, which the no-throw test checks directly.
        return level.getEntitiesOfClass(ThrownLightSaberEntity.class, AROUND, entity -> true).stream().findFirst().orElse(null);
    }

    private static void tickUntilGone(ServerLevel level, ThrownLightSaberEntity saber) {
        // Capped at 100 ticks, so a saber that never comes back fails the assertion instead of
        // hanging the test.
        for (int tick = 0; tick < 100 && !saber.isRemoved(); tick++) level.tick(() -> true);
        assertTrue(saber.isRemoved());
    }

    @Test
    void aThrowLeavesTheHandStrikesOnceAndComesBackToTheHand(@TempDir Path world) {
        var level = new MinecraftServer(world).overworld();
        var mob = MOB.create(level);
        mob.setPos(0.5, 64, 5.5);
        level.addFreshEntity(mob);
        var player = thrower(level, 10_000.0, 10);

        assertTrue(player.getMainHandItem().isEmpty());
        var saber = thrown(level);
        // One throw draws 400 energy from the carried weapon stack, so 10000 leaves 9600.
        assertEquals(10_000.0 - 400.0, DEItems.DATA_LIGHT_SABER.get().getAECurrentPower(saber.weapon()));
        tickUntilGone(level, saber);
        // Struck once for the panel damage (10) on the way out, not again on the way back.
        assertEquals(20.0F - 10.0F, mob.getHealth());
        // The damage source's entity is the player, so the hit is credited to the thrower.
        assertSame(player, mob.getLastDamageSource().getEntity());
        assertTrue(player.getMainHandItem().is(DEItems.DATA_LIGHT_SABER.get()));
    }

    @Test
    void aLoadedSaberFliesOnAndReturnsIntoTheInventoryWhenTheHandIsTaken(@TempDir Path world) {
        var level = new MinecraftServer(world).overworld();
        var player = thrower(level, 10_000.0, 10);
        var saber = thrown(level);
        // One tick of flight before saving, so the saved state is from mid-flight.
        level.tick(() -> true);

        CompoundTag saved = saber.saveWithoutId(new CompoundTag());
        // The original is discarded so that only the loaded copy flies on and is found by later
        // lookups.
        saber.discard();
        var loaded = DEEntities.THROWN_LIGHT_SABER.get().create(level);
        // Loading restores the shot, traveled distance and owner from the tag. The owner match
        // shows that the link back to the thrower survives saving.
        loaded.load(saved);
        assertEquals(saber.state().shot(), loaded.state().shot());
        assertEquals(saber.state().traveledDistance(), loaded.state().traveledDistance());
        assertEquals(player, loaded.getOwner());

        // Past its 8 blocks with nothing struck it turns back; the hand it left now holds string.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STRING));
        level.addFreshEntity(loaded);
        tickUntilGone(level, loaded);
        assertTrue(loaded.state().traveledDistance() >= 8.0);
        // The string stays in the hand and the saber goes into the inventory instead of replacing
        // it.
        assertTrue(player.getMainHandItem().is(Items.STRING));
        assertTrue(player.getInventory().items.stream().anyMatch(stack -> stack.is(DEItems.DATA_LIGHT_SABER.get())));
    }

    @Test
    void noEnergyOrAShortDrawThrowsNothingAndAGoneOwnersSaberDrops(@TempDir Path world) {
        var level = new MinecraftServer(world).overworld();
        var empty = thrower(level, 399.0, 10);
        // With 399 energy, one below the throw cost, use never starts.
        assertFalse(empty.isUsingItem());
        // Five draw ticks is too short, so the release leaves the saber in hand.
        var tapped = thrower(level, 10_000.0, 5);
        assertTrue(empty.getMainHandItem().is(DEItems.DATA_LIGHT_SABER.get()) && tapped.getMainHandItem().is(DEItems.DATA_LIGHT_SABER.get()));
        assertEquals(null, thrown(level));

        // The thrower is discarded right after the throw, so the saber has no owner to return to
        // and ends as exactly one dropped item.
        thrower(level, 10_000.0, 10).discard();
        var saber = thrown(level);
        tickUntilGone(level, saber);
        var dropped = level.getEntitiesOfClass(ItemEntity.class, AROUND, entity -> true);
        assertEquals(1, dropped.size());
        assertTrue(dropped.getFirst().getItem().is(DEItems.DATA_LIGHT_SABER.get()));
    }
}
