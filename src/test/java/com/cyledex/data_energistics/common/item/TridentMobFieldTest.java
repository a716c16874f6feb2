/*
 * Drives the data trident's mob field by calling TridentMobField.tick directly on a thrown
 * trident, the way a per-tick hook would, and checks both the power taken from the thrown stack
 * and the velocity given to nearby mobs. thrown() makes a player charge and release the trident so
 * a real ThrownTrident entity exists, and mob() sets test mobs along the X axis at one height. The
 * field reads its research, its power and its attraction setting from the stack that the entity
 * carries.
 */
package com.cyledex.data_energistics.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.ids.AEComponents;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.item.powered.PoweredToolResearch;
import com.cyledex.data_energistics.common.item.trident.TridentMobField;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A thrown data trident's mob field, as the trident mixin runs it each tick. */
class TridentMobFieldTest {
    /**
     * The same throwaway monster type as in the sanctifier tests; only its position and velocity
     * matter here.
     */
    private static final EntityType<LivingEntity> MOB = EntityType.Builder.<LivingEntity>of(
            (type, level) -> new LivingEntity(type, level) { }, MobCategory.MONSTER).sized(0.6F, 1.8F).build("mob");

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    /**
     * releaseUsing with 72000 − 20 ticks left means 20 ticks of use, enough to throw. The throw
     * itself costs 800 AE, which both tests subtract before the field's own cost.
     */
    private static ThrownTrident thrown(ServerLevel level, ItemStack trident) {
        var player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "thrower"), ClientInformation.createDefault());
        player.setItemInHand(InteractionHand.MAIN_HAND, trident);
        DEItems.DATA_TRIDENT.get().use(level, player, InteractionHand.MAIN_HAND);
        DEItems.DATA_TRIDENT.get().releaseUsing(trident, level, player, 72000 - 20);
        // getLast takes the newest trident in the box, because the second test throws twice into
        // one level and the first trident is still there.
        return level.getEntitiesOfClass(ThrownTrident.class, new AABB(-5, -5, -5, 5, 5, 5), entity -> true).getLast();
    }

    /**
     * Only x varies between mobs, so the tests set each mob's distance from the trident by x
     * alone.
     */
    private static LivingEntity mob(ServerLevel level, double x) {
        LivingEntity mob = MOB.create(level);
        mob.setPos(x, 1.5, 0);
        level.addFreshEntity(mob);
        return mob;
    }

    /**
     * One field tick with research and power: 10,000 − 800 for the throw − 8 for the tick leaves
     * 9,192 AE. The mob at x = 3 is inside the four-block reach and the one at 4.5 is outside it.
     */
    @Test
    void fieldPushesMobsWithinFourBlocksAndPaysEightATick(@TempDir Path world) {
        ServerLevel level = new MinecraftServer(world).overworld();
        ItemStack trident = DEItems.DATA_TRIDENT.toStack();
        trident.set(AEComponents.STORED_ENERGY, 10_000.0);
        trident.set(DEDataComponents.RESEARCH_UPGRADES.get(), ItemResearchUpgrades.EMPTY.with(PoweredToolResearch.TRIDENT_FIELD));
        ThrownTrident thrown = thrown(level, trident);
        LivingEntity near = mob(level, 3);
        LivingEntity far = mob(level, 4.5);

        TridentMobField.tick(thrown);
        assertEquals(10_000.0 - 800 - 8, DEItems.DATA_TRIDENT.get().getAECurrentPower(thrown.getWeaponItem()));
        // A positive x velocity means the default repel mode pushed the near mob away, and
        // hasImpulse marks that push for syncing.
        assertTrue(near.getDeltaMovement().x > 0.07, "repel pushes away from the trident");
        assertTrue(near.hasImpulse);
        assertEquals(Vec3.ZERO.x, far.getDeltaMovement().x);

        // Turning on the attraction component of the thrown stack reverses the field on the next
        // tick; the pull cancels the earlier push, so the near mob's x velocity returns to 0.
        thrown.getWeaponItem().set(DEDataComponents.TRIDENT_ATTRACTION.get(), true);
        TridentMobField.tick(thrown);
        assertEquals(0.0, near.getDeltaMovement().x, 1e-9, "attract pulls back");
    }

    /**
     * Without TRIDENT_FIELD research a tick draws nothing beyond the 800 AE throw, leaving 9,200
     * AE.
     */
    @Test
    void fieldNeedsItsResearchAndEightAeInTheTrident(@TempDir Path world) {
        ServerLevel level = new MinecraftServer(world).overworld();
        ItemStack trident = DEItems.DATA_TRIDENT.toStack();
        trident.set(AEComponents.STORED_ENERGY, 10_000.0);
        ThrownTrident unresearched = thrown(level, trident);
        LivingEntity mob = mob(level, 2);
        TridentMobField.tick(unresearched);
        assertEquals(9_200.0, DEItems.DATA_TRIDENT.get().getAECurrentPower(unresearched.getWeaponItem()));

        ItemStack poor = DEItems.DATA_TRIDENT.toStack();
        // 807 AE leaves 7 after the 800 AE throw, one short of the field's 8, so the tick must
        // draw nothing at all.
        poor.set(AEComponents.STORED_ENERGY, 807.0);
        poor.set(DEDataComponents.RESEARCH_UPGRADES.get(), ItemResearchUpgrades.EMPTY.with(PoweredToolResearch.TRIDENT_FIELD));
        ThrownTrident starved = thrown(level, poor);
        TridentMobField.tick(starved);
        assertEquals(7.0, DEItems.DATA_TRIDENT.get().getAECurrentPower(starved.getWeaponItem()), "no partial drain");
        // The mob at x = 2 never moves, which shows that neither the unresearched field nor the
        // underpowered field acted on it.
        assertEquals(0.0, mob.getDeltaMovement().x);
    }
}
