/*
 * Starts the client side once, then checks two things: the entity renderer registered for the
 * floating gun flight draws each gun form as a floating gun item stack carrying that form, and the
 * gun's shots get their projectile renderer. The first test builds a server, a player wearing the
 * weapon platform, and one flight per form. After each render call it reads the newest entry of
 * the item renderer's record of drawn stacks. The loader has to be running before any renderer
 * map, server or player is created.
 */
package com.cyledex.data_energistics.client.render;

import com.cyledex.data_energistics.client.render.entity.FloatingGunProjectileRenderer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.cyledex.data_energistics.client.weapon.platform.FloatingGunRenderer;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEEntities;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.flight.FloatingGunFlight;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The started client draws a deployed floating gun as the gun item of its form. */
class FloatingGunRendererTest {
    /**
     * Runs once before both tests, since each needs the client registries that the start sets up.
     */
    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.CLIENT);
    }

    @Test
    @SuppressWarnings("unchecked")
    void eachFormIsDrawnAsItsOwnGunStack(@TempDir Path world) {
        // createEntityRenderers builds a new map keyed by entity type, and the value is cast to
        // the flight's renderer type without a check, hence the suppressed warning.
        var renderer = (EntityRenderer<FloatingGunFlight>) EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context())
                .get(DEEntities.FLOATING_GUN_FLIGHT.get());
        assertInstanceOf(FloatingGunRenderer.class, renderer);

        var server = new MinecraftServer(world);
        var player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "owner"), null);
        var platform = new ItemStack(DEItems.DIGITAL_WEAPON_PLATFORM);
        // The platform goes in the head slot, so the flight created below has an owner who wears
        // it.
        player.setItemSlot(EquipmentSlot.HEAD, platform);
        // The record grows as stacks are drawn, so after each render its last entry is the stack
        // from that render.
        var drawn = Minecraft.getInstance().getItemRenderer().drawn();
        // PLASMA comes before NORMAL on purpose: after the loop the last drawn stack is the normal
        // gun and the one before it is the plasma gun, and the two checks after the loop depend on
        // that order.
        for (GunForm form : new GunForm[]{GunForm.PLASMA, GunForm.NORMAL}) {
            var gun = new FloatingGunFlight(player, platform, 0, form);
            // Renders with yaw 90, partial tick 0, no pose changes and packed light 0; the buffer
            // source returns null for every render type, because the check only reads what the
            // item renderer recorded.
            renderer.render(gun, 90, 0, new PoseStack(), type -> null, 0);
            ItemStack stack = drawn.getLast();
            assertEquals(DEItems.DIGITAL_FLOATING_GUN.get(), stack.getItem());
            assertEquals(form, GunForm.of(stack));
        }
        // The NORMAL flight was drawn last, so this confirms the normal form adds no research
        // upgrades to the stack.
        assertFalse(drawn.getLast().has(DEDataComponents.RESEARCH_UPGRADES), "a normal gun is the bare item");
        // The entry at size minus two is the PLASMA stack; its first research upgrade id must be
        // the plasma form's research id, which is how GunForm.of tells the forms apart on a stack.
        assertEquals(ItemResearchUpgrades.of(drawn.get(drawn.size() - 2)).ids().getFirst(), GunForm.PLASMA.researchId);
    }

    @Test
    void theGunsShotsHaveTheirRenderer() {
        var renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context());
        // Uses a separate renderer map, so this test does not depend on the one built in the other
        // test.
        assertInstanceOf(FloatingGunProjectileRenderer.class, renderers.get(DEEntities.FLOATING_GUN_PROJECTILE.get()));
    }
}
