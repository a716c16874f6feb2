/*
 * Runs the light saber's orbit on a server world: a sneaking caster uses the saber, which spawns
 * an OrbitingLightSaberEntity that draws the saber's AE energy for each blade every tick, damages
 * mobs its blades sweep and closes with a cooldown on a second use. caster builds the sneaking
 * player with the saber in hand, and orbit finds the orbit entity near the origin. The tests cover
 * blade cost and hit rate, research that adds blades and a second ring, running out of energy, the
 * caster leaving, and saving and loading the entity.
 */
package com.cyledex.data_energistics.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.ids.AEComponents;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEEntities;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.entity.projectile.OrbitingLightSaberEntity;
import com.cyledex.data_energistics.common.item.powered.PoweredToolResearch;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.client.render.item.lightsaber.OrbitingLightSaberRenderer;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.nbt.CompoundTag;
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
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The light saber's blade orbit, started and ended by sneak-use on a stand-in server. */
class LightSaberOrbitTest {
    /**
     * A bare living entity type 0.6 by 1.8 blocks used as the target; the empty anonymous subclass
     * only makes the abstract LivingEntity instantiable.
     */
    private static final EntityType<LivingEntity> MOB = EntityType.Builder.<LivingEntity>of(
            (type, level) -> new LivingEntity(type, level) { }, MobCategory.MONSTER).sized(0.6F, 1.8F).build("mob");

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    private static ServerPlayer caster(MinecraftServer server, ItemStack saber) {
        var player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "caster"), ClientInformation.createDefault());
        // The player is added to the overworld as well as to the player list, so world-level
        // entity lookups and ticks include it.
        server.overworld().addNewPlayer(player);
        server.getPlayerList().placeNewPlayer(player);
        player.setItemInHand(InteractionHand.MAIN_HAND, saber);
        // Sneaking is what makes use start or close the orbit.
        player.setShiftKeyDown(true);
        return player;
    }

    private static OrbitingLightSaberEntity orbit(ServerLevel level) {
        // Searches a 20-block box centred on the origin and returns null when there is no orbit,
        // which the empty-saber test relies on.
        return level.getEntitiesOfClass(OrbitingLightSaberEntity.class, new net.minecraft.world.phys.AABB(-10, -10, -10, 10, 10, 10), entity -> true)
                .stream().findFirst().orElse(null);
    }

    @Test
    void orbitHitsWhatItSweepsPaysPerBladeAndEndsOnACooldown(@TempDir Path world) {
        var server = new MinecraftServer(world);
        ServerLevel level = server.overworld();
        ItemStack saber = DEItems.DATA_LIGHT_SABER.toStack();
        // 10,000 AE is written straight to the stored-energy component instead of being charged
        // in.
        saber.set(AEComponents.STORED_ENERGY, 10_000.0);
        ServerPlayer caster = caster(server, saber);
        LivingEntity mob = MOB.create(level);
        // At (3, 0, 0) the mob lies on the +x axis from the origin.
        mob.setPos(3, 0, 0);
        level.addFreshEntity(mob);

        // CONSUME means the orbit started; four blades is the count with no research.
        assertEquals(InteractionResult.CONSUME, DEItems.DATA_LIGHT_SABER.get().use(level, caster, InteractionHand.MAIN_HAND).getResult());
        OrbitingLightSaberEntity orbit = orbit(level);
        assertEquals(4, orbit.getSwordCount());
        level.tick(() -> true);
        // 4 blades at 4 AE each; the blade sweeping 0..6 degrees cuts the mob for half the panel damage.
        assertEquals(10_000.0 - 16, DEItems.DATA_LIGHT_SABER.get().getAECurrentPower(saber));
        // 20 health is a plain living entity's maximum; half of the saber's 10 panel damage,
        // asserted in PoweredItemsTest, takes 5.
        assertEquals(20.0F - 5.0F, mob.getHealth());
        assertSame(caster, mob.getLastDamageSource().getEntity());
        // Nineteen more ticks make 20 in all, and the health stays at 15, so the mob is hit only
        // once in that span.
        for (int tick = 0; tick < 19; tick++) {
            level.tick(() -> true);
        }
        assertEquals(15.0F, mob.getHealth(), "one hit per 20 ticks");

        // A second sneak-use closes the orbit: the entity is removed and the saber goes on
        // cooldown.
        DEItems.DATA_LIGHT_SABER.get().use(level, caster, InteractionHand.MAIN_HAND);
        assertTrue(orbit.isRemoved());
        assertTrue(caster.getCooldowns().isOnCooldown(DEItems.DATA_LIGHT_SABER.get()));
        // The energy on the stack after closing is 10,000 less 20 ticks at 16 AE, 10,000 − 320 =
        // 9,680.
        assertEquals(10_000.0 - 20 * 16, DEItems.DATA_LIGHT_SABER.get().getAECurrentPower(saber));
        // The cooldown end is kept on the stack as an absolute game time, 900 ticks after the
        // closing tick.
        assertEquals(level.getGameTime() + 900, saber.get(DEDataComponents.LIGHT_SABER_COOLDOWN_END.get()));
        // While that end lies ahead, a further use fails instead of opening a new orbit.
        assertEquals(InteractionResult.FAIL, DEItems.DATA_LIGHT_SABER.get().use(level, caster, InteractionHand.MAIN_HAND).getResult());
    }

    @Test
    void orbitResearchAddsBladesAndASecondRing(@TempDir Path world) {
        var server = new MinecraftServer(world);
        ItemStack saber = DEItems.DATA_LIGHT_SABER.toStack();
        saber.set(AEComponents.STORED_ENERGY, 10_000.0);
        saber.set(DEDataComponents.RESEARCH_UPGRADES.get(), ItemResearchUpgrades.EMPTY
                .with(PoweredToolResearch.id("data_light_saber", "orbit/2"))
                .with(PoweredToolResearch.id("data_light_saber", PoweredToolResearch.DUAL_ORBIT)));
        ServerPlayer caster = caster(server, saber);
        // The orbit level comes from the orbit/2 research written on the stack directly, while
        // supports, checked next, is true for the trident and false for the saber.
        assertEquals(2, PoweredToolResearch.lightSaberOrbitLevel(saber));
        assertTrue(PoweredToolResearch.supports(DEItems.DATA_TRIDENT.toStack()));
        assertFalse(PoweredToolResearch.supports(saber));
        DEItems.DATA_LIGHT_SABER.get().use(server.overworld(), caster, InteractionHand.MAIN_HAND);
        OrbitingLightSaberEntity orbit = orbit(server.overworld());
        assertEquals(2, orbit.getRingCount());
        // Twelve blades over two rings is six a ring at orbit level 2, against four with no
        // research.
        assertEquals(12, orbit.getSwordCount());
        // Its renderer draws every blade of both rings.
        var drawn = Minecraft.getInstance().getItemRenderer().drawn();
        // The item renderer records every draw, so counting the growth isolates this render from
        // any earlier drawing.
        int before = drawn.size();
        new OrbitingLightSaberRenderer(new EntityRendererProvider.Context())
                .render(orbit, 0, 0, new PoseStack(), new MultiBufferSource.BufferSource(), 0);
        assertEquals(12, drawn.size() - before);

        // The caster leaving ends the orbit on its next tick; the energy left is handed back.
        caster.discard();
        server.overworld().tick(() -> true);
        assertTrue(orbit.isRemoved());
        // No tick charged any blade before the caster left, and the ending tick charges none, so
        // the whole 10,000 is on the stack again.
        assertEquals(10_000.0, DEItems.DATA_LIGHT_SABER.get().getAECurrentPower(saber));
    }

    @Test
    void anOrbitWithTooLittleChargeStopsAndAnEmptySaberStartsNone(@TempDir Path world) {
        var server = new MinecraftServer(world);
        ItemStack saber = DEItems.DATA_LIGHT_SABER.toStack();
        ServerPlayer caster = caster(server, saber);
        // With no stored energy the use fails and no orbit entity is spawned.
        assertEquals(InteractionResult.FAIL, DEItems.DATA_LIGHT_SABER.get().use(server.overworld(), caster, InteractionHand.MAIN_HAND).getResult());
        assertNull(orbit(server.overworld()));

        // 20 AE pays the first tick's 16 and leaves 4; the second tick cannot pay the 16, the
        // orbit stops and the saber ends at 0.
        saber.set(AEComponents.STORED_ENERGY, 20.0);
        DEItems.DATA_LIGHT_SABER.get().use(server.overworld(), caster, InteractionHand.MAIN_HAND);
        OrbitingLightSaberEntity orbit = orbit(server.overworld());
        server.overworld().tick(() -> true);
        server.overworld().tick(() -> true);
        assertTrue(orbit.isRemoved(), "4 left cannot pay the 16 a tick");
        assertEquals(0.0, DEItems.DATA_LIGHT_SABER.get().getAECurrentPower(saber));
    }

    @Test
    void orbitSavesAndLoadsItsStateAndRefusesABadCount(@TempDir Path world) {
        var server = new MinecraftServer(world);
        ItemStack saber = DEItems.DATA_LIGHT_SABER.toStack();
        saber.set(AEComponents.STORED_ENERGY, 10_000.0);
        // The colour is stored as a dye name, which the loaded entity must resolve to the red
        // dye's diffuse colour.
        saber.set(DEDataComponents.LIGHT_SABER_COLOR.get(), "red");
        DEItems.DATA_LIGHT_SABER.get().use(server.overworld(), caster(server, saber), InteractionHand.MAIN_HAND);
        // Saved without the entity id so the tag can be loaded straight into a freshly created
        // entity.
        CompoundTag tag = orbit(server.overworld()).saveWithoutId(new CompoundTag());
        var loaded = DEEntities.ORBITING_LIGHT_SABER.get().create(server.overworld());
        loaded.load(tag);
        assertEquals(net.minecraft.world.item.DyeColor.RED.getTextureDiffuseColor(), loaded.getBladeColor());
        assertEquals(4, loaded.getSwordCount());
        // A count of 9 per ring makes load throw IllegalStateException instead of building an
        // orbit of that size.
        tag.putInt("count_per_ring", 9);
        org.junit.jupiter.api.Assertions.assertThrows(IllegalStateException.class,
                () -> DEEntities.ORBITING_LIGHT_SABER.get().create(server.overworld()).load(tag));
    }
}
