/*
 * Drives the crossbow through its rail, grenade and bolt modes in a server world started with the
 * client dist, and checks damage, energy, saved state and sent packets. The helpers build each
 * case. shooter gives a server player at the origin a crossbow stack set to one mode, researched
 * for it and holding ten shots' energy. mob places a plain living target, and charge hands a
 * CannonChargePayload to its handler as if that player's client had sent it. fired finds the
 * projectile near the origin, and tickUntilGone ticks the server until it is removed. Each test
 * draws with use, may charge, fires with releaseUsingItem, then ticks and compares health.
 */
package com.cyledex.data_energistics.common.entity.projectile.cannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEEntities;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.item.powered.ConditionalDataFlowCellItem;
import com.cyledex.data_energistics.common.item.powered.MatterConvergingCrossbowMode;
import com.cyledex.data_energistics.common.item.powered.cannon.ammunition.RailAmmunition;
import com.cyledex.data_energistics.common.item.powered.cannon.rail.RailLauncher;
import com.cyledex.data_energistics.common.network.packets.action.CannonChargePayload;
import com.cyledex.data_energistics.common.network.packets.action.RailChainPayload;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The started mod's crossbow firing in its three modes: rail shots, grenades and bolts, in a stand-in level (a client
 * start, whose client sends the rail charge).
 */
class CrossbowFiringTest {
    /**
     * LivingEntity is abstract, so an empty anonymous subclass serves as a plain target, sized 0.6
     * by 1.8 blocks.
     */
    private static final EntityType<LivingEntity> MOB = EntityType.Builder.<LivingEntity>of(
            (type, level) -> new LivingEntity(type, level) { }, MobCategory.MONSTER).sized(0.6F, 1.8F).build("mob");

    @BeforeAll
    static void start() throws Exception {
        // The client dist is needed because one test drives Minecraft's own client player and
        // posts client tick events.
        StandInLoader.start(Dist.CLIENT);
    }

    /** A shooter at the origin looking south (+z), holding a crossbow in the mode, researched and charged for ten shots. */
    private static ServerPlayer shooter(ServerLevel level, MatterConvergingCrossbowMode mode) {
        var player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "shooter"), ClientInformation.createDefault());
        player.setPos(0.5, 64, 0.5);
        level.addNewPlayer(player);
        ItemStack crossbow = DEItems.MATTER_CONVERGING_CROSSBOW.toStack();
        // Only the mode's research is present, so use accepts the stack; a stack without that
        // research is not drawn.
        crossbow.set(DEDataComponents.RESEARCH_UPGRADES.get(), ItemResearchUpgrades.EMPTY.with(mode.researchId()));
        crossbow.set(DEDataComponents.MATTER_CONVERGING_CROSSBOW_MODE.get(), mode.id());
        // Ten times ACTION_ENERGY. A shot takes one ACTION_ENERGY, which leaves the 9 that the
        // grenade test asserts.
        DEItems.MATTER_CONVERGING_CROSSBOW.get().injectAEPower(crossbow, 10 * ConditionalDataFlowCellItem.ACTION_ENERGY, Actionable.MODULATE);
        player.setItemInHand(InteractionHand.MAIN_HAND, crossbow);
        return player;
    }

    private static LivingEntity mob(ServerLevel level, double x, double z) {
        LivingEntity mob = MOB.create(level);
        mob.setPos(x, 64, z);
        level.addFreshEntity(mob);
        return mob;
    }

    private static void tickUntilGone(MinecraftServer server, Entity shot) {
        // Runs at most 300 ticks and stops as soon as the projectile is removed. The assertion
        // fails if the projectile outlives them.
        for (int tick = 0; tick < 300 && !shot.isRemoved(); tick++) server.tickServer(() -> true);
        assertTrue(shot.isRemoved());
    }

    private static <T extends Entity> T fired(ServerLevel level, Class<T> type) {
        // Searches a 10 by 10 by 10 box around the shooter and takes the last match the level
        // lists. Each test calls it right after a release, before any tick moves the new
        // projectile.
        return level.getEntitiesOfClass(type, new AABB(-5, 60, -5, 5, 70, 5), entity -> true).getLast();
    }

    private static void charge(ServerPlayer player, float charge) {
        // Calls the server handler directly with the player as sender, so no network round trip is
        // involved.
        CannonChargePayload.handle(new CannonChargePayload(charge), PayloadRegistrar.directContext(player));
    }

    @Test
    void aChargedRailShotChainsThroughEachNearbyTargetOnce(@TempDir Path world) {
        var server = new MinecraftServer(world);
        var level = server.overworld();
        var player = shooter(level, MatterConvergingCrossbowMode.RAIL);
        // Straight ahead in the shot's line, 10 blocks south.
        var struck = mob(level, 0.5, 10.5);
        // About 3.6 blocks from the first target (3 east, 2 south), close enough to be chained.
        var chained = mob(level, 3.5, 12.5);
        // 20 blocks east of the struck target, beyond the chain's reach.
        var far = mob(level, 20.5, 10.5);
        float health = struck.getHealth();

        DEItems.MATTER_CONVERGING_CROSSBOW.get().use(level, player, InteractionHand.MAIN_HAND);
        charge(player, 0.5F);
        // Drops the packets queued so far, so the drain below sees only what the shot sends.
        PacketDistributor.drainSent();
        player.releaseUsingItem();
        var bolt = fired(level, MatterConvergingBoltEntity.class);
        // The bolt carries a rail shot whose charge is the 0.5 that reached the server.
        assertEquals(0.5F, bolt.state().railShot().orElseThrow().charge());
        assertEquals(null, player.getMainHandItem().get(DEDataComponents.CANNON_CHARGE.get()), "the launch uses the charge up");
        tickUntilGone(server, bolt);

        // FE ammunition at half charge: 12 x 0.5 to each target in the chain, once; the far one is out of reach.
        assertEquals(health - 6.0F, struck.getHealth());
        assertEquals(health - 6.0F, chained.getHealth());
        assertEquals(health, far.getHealth());
        var chain = (RailChainPayload) PacketDistributor.drainSent().stream().map(PacketDistributor.Sent::payload)
                .filter(RailChainPayload.class::isInstance).findFirst().orElseThrow();
        assertEquals(3, chain.points().size());
    }

    @Test
    void theClientSendsTheChargeItsDrawHoldsAndTheReleaseFiresARailShotOfThatCharge(@TempDir Path world) {
        var server = new MinecraftServer(world);
        var level = server.overworld();
        var player = shooter(level, MatterConvergingCrossbowMode.RAIL);
        var struck = mob(level, 0.5, 10.5);
        float health = struck.getHealth();
        var crossbow = DEItems.MATTER_CONVERGING_CROSSBOW.get();
        crossbow.use(level, player, InteractionHand.MAIN_HAND);

        // The player's client draws its copy of the crossbow for 10 client ticks; what it sends reaches the server.
        var minecraft = Minecraft.getInstance();
        // A client level and a LocalPlayer with the server player's profile, holding a copy of its
        // stack, so the client draws its own stack rather than the server's.
        minecraft.level = new ClientLevel(Level.OVERWORLD);
        minecraft.player = new LocalPlayer(minecraft.level, player.getGameProfile());
        minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, player.getMainHandItem().copy());
        crossbow.use(minecraft.level, minecraft.player, InteractionHand.MAIN_HAND);
        // Clears earlier packets so that only those from the client's draw are delivered below.
        PacketDistributor.drainSent();
        for (int tick = 0; tick < 10; tick++) {
            minecraft.player.tick();
            // The client tick event is posted after each player tick, and ten of them make the 10
            // draw ticks the charge is worked out from.
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
        PacketDistributor.drainSent().forEach(sent ->
                PayloadRegistrar.deliver(sent.payload(), true, PayloadRegistrar.directContext(player), RegistryAccess.EMPTY));
        player.releaseUsingItem();
        tickUntilGone(server, fired(level, MatterConvergingBoltEntity.class));

        // FE ammunition's 12 at 10 of the 25 ticks to a full charge.
        assertEquals(health - 4.8F, struck.getHealth(), 1e-4);
    }

    @Test
    void aCancelledOrUnchargedLaunchOrAnUnresearchedModeFiresNothing(@TempDir Path world) {
        var level = new MinecraftServer(world).overworld();
        var player = shooter(level, MatterConvergingCrossbowMode.RAIL);
        var crossbow = DEItems.MATTER_CONVERGING_CROSSBOW.get();

        crossbow.use(level, player, InteractionHand.MAIN_HAND);
        charge(player, 1.0F);
        // Cancelling after a full charge makes the release fire nothing, while the 1.0 stays on
        // the stack.
        RailLauncher.cancel(player.getMainHandItem());
        player.releaseUsingItem();
        assertEquals(1.0F, player.getMainHandItem().get(DEDataComponents.CANNON_CHARGE.get()), "kept for a launch to come");
        crossbow.use(level, player, InteractionHand.MAIN_HAND);
        // A zero charge is accepted but fires nothing. The box check below covers both releases.
        charge(player, 0.0F);
        player.releaseUsingItem();
        assertTrue(level.getEntitiesOfClass(MatterConvergingBoltEntity.class, new AABB(-5, 60, -5, 5, 70, 5), entity -> true).isEmpty());

        // A stack whose mode is not researched is not even drawn.
        var grenades = DEItems.MATTER_CONVERGING_CROSSBOW.toStack();
        player.setItemInHand(InteractionHand.MAIN_HAND, grenades);
        assertFalse(crossbow.use(level, player, InteractionHand.MAIN_HAND).getResult().consumesAction());
        assertFalse(player.isUsingItem());

        // Nor is one short of a shot's energy; one drained while drawn fires nothing.
        var bolts = shooter(level, MatterConvergingCrossbowMode.CROSSBOW);
        var held = bolts.getMainHandItem();
        // 10 - 9.5 leaves half a shot's energy, below the one ACTION_ENERGY a shot needs, so use
        // is refused.
        crossbow.extractAEPower(held, 9.5 * ConditionalDataFlowCellItem.ACTION_ENERGY, Actionable.MODULATE);
        assertFalse(crossbow.use(level, bolts, InteractionHand.MAIN_HAND).getResult().consumesAction());
        // Back to 1.5 shots, so the draw starts. Taking one away during the draw leaves 0.5, and
        // the release fires nothing.
        crossbow.injectAEPower(held, ConditionalDataFlowCellItem.ACTION_ENERGY, Actionable.MODULATE);
        crossbow.use(level, bolts, InteractionHand.MAIN_HAND);
        crossbow.extractAEPower(held, ConditionalDataFlowCellItem.ACTION_ENERGY, Actionable.MODULATE);
        bolts.releaseUsingItem();
        assertTrue(level.getEntitiesOfClass(MatterConvergingBoltEntity.class, new AABB(-5, 60, -5, 5, 70, 5), entity -> true).isEmpty());
    }

    @Test
    void aGrenadeBurstsOnItsTargetWithinThreeBlocksCreditedToItsShooter(@TempDir Path world) {
        var server = new MinecraftServer(world);
        var level = server.overworld();
        var player = shooter(level, MatterConvergingCrossbowMode.GRENADE);
        // Five blocks ahead, where the grenade lands.
        var struck = mob(level, 0.5, 5.5);
        // 1.5 blocks east of the burst, inside the 3-block reach, so it takes less than the struck
        // mob.
        var beside = mob(level, 2.0, 5.5);
        // 4 blocks east, outside the reach, so it stays untouched.
        var away = mob(level, 4.5, 5.5);
        float health = struck.getHealth();

        var crossbow = DEItems.MATTER_CONVERGING_CROSSBOW.get();
        crossbow.use(level, player, InteractionHand.MAIN_HAND);
        player.releaseUsingItem();
        var grenade = fired(level, ElementalGrenade.class);
        // 10 - 1 = 9 shots' energy left after one grenade.
        assertEquals(9 * ConditionalDataFlowCellItem.ACTION_ENERGY, crossbow.getAECurrentPower(player.getMainHandItem()), "a shot's energy is paid");
        // Marked as the shooter's payload, so the cannon explosion mixin credits the blast to the shooter.
        assertEquals(player, CannonPayloadDamage.source(grenade, level.damageSources().magic()).getEntity());
        tickUntilGone(server, grenade);

        float hit = health - struck.getHealth();
        // The mob at the burst must take more than 7 and at most 14 damage.
        assertTrue(hit > 7.0F && hit <= 14.0F, "near the center: " + hit);
        assertTrue(beside.getHealth() < health && health - beside.getHealth() < hit);
        assertEquals(health, away.getHealth());
        // area(center, 6) is a cube of side 6 around the center, 3 blocks each way, matching the
        // 3-block reach in the test name.
        assertEquals(new AABB(-3, -3, -3, 3, 3, 3), ElementalGrenade.area(Vec3.ZERO, 6));
    }

    @Test
    void aBoltSavesLoadsHitsItsTargetOnceAndIsDroppedPastItsRange(@TempDir Path world) {
        var server = new MinecraftServer(world);
        var level = server.overworld();
        var player = shooter(level, MatterConvergingCrossbowMode.CROSSBOW);
        var crossbow = DEItems.MATTER_CONVERGING_CROSSBOW.get();
        crossbow.use(level, player, InteractionHand.MAIN_HAND);
        player.releaseUsingItem();
        var bolt = fired(level, MatterConvergingBoltEntity.class);
        server.tickServer(() -> true);

        // The bolt is saved after one tick, then discarded, and a new bolt of the same type is
        // loaded from the tag. Shot, distance, velocity and owner must all come back.
        CompoundTag saved = bolt.saveWithoutId(new CompoundTag());
        bolt.discard();
        var loaded = DEEntities.MATTER_CONVERGING_BOLT.get().create(level);
        loaded.load(saved);
        assertEquals(bolt.state().shot(), loaded.state().shot());
        assertEquals(bolt.state().traveledDistance(), loaded.state().traveledDistance());
        assertEquals(bolt.getDeltaMovement(), loaded.getDeltaMovement());
        assertEquals(player, loaded.getOwner());

        // Flying on, it strikes the target once for the shot's 6 and stops there.
        var target = mob(level, 0.5, 40.5);
        float health = target.getHealth();
        level.addFreshEntity(loaded);
        tickUntilGone(server, loaded);
        assertEquals(health - 6.0F, target.getHealth());
        // The bolt stops at the target instead of flying through it.
        assertTrue(loaded.position().z < 41);

        // Shot west, with nothing in its way, it is dropped once it has flown its range (160 blocks).
        player.setYRot(90.0F);
        crossbow.use(level, player, InteractionHand.MAIN_HAND);
        player.releaseUsingItem();
        var stray = fired(level, MatterConvergingBoltEntity.class);
        tickUntilGone(server, stray);
        // The upper bound leaves room for the last tick's step to carry the bolt less than 4
        // blocks past the 160-block range.
        assertTrue(stray.state().traveledDistance() >= 160.0 && stray.state().traveledDistance() < 164.0);
    }

    @Test
    void heavyRailWithTwoCardsAddsAQuarterOfTheMissingHealthAndSlowsWhileNoTargetTakesNothing(@TempDir Path world) {
        var level = new MinecraftServer(world).overworld();
        var player = shooter(level, MatterConvergingCrossbowMode.RAIL);
        var target = mob(level, 0.5, 5.5);
        // Sets the missing health to 8, the value the bonus below is worked out from.
        target.setHealth(target.getMaxHealth() - 8.0F);
        float health = target.getHealth();
        // Heavy ammunition with 2 cards; the 0.1 is the factor in the 60 x 0.1 below.
        var heavy = new RailShot(RailAmmunition.HEAVY, 2, 0.1F);

        // With a null target the impact damages nothing, even though the target stands at that
        // position.
        RailImpact.apply(level, heavy, 1.0F, target.position(), null, player);
        assertEquals(health, target.getHealth());
        // 60 x 0.1 = 6, plus 8 missing x 0.25 x 0.1 = 0.2.
        RailImpact.apply(level, heavy, 1.0F, target.position(), target, player);
        // 6 + 0.2 = 6.2 taken, compared within 1e-4 for float rounding.
        assertEquals(health - 6.2F, target.getHealth(), 1e-4);
        assertEquals(9, target.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
    }
}
