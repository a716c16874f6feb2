/*
 * Checks, on a client started with Curios, that the renderer registered for the digital weapon
 * platform draws through the item renderer only for the worn platform stack itself, in the "head"
 * slot, with the visible flag set and a HumanoidModel as the parent model. Four draws that each
 * break one of these conditions must leave the drawn list unchanged, and a final draw meeting all
 * of them must append that same stack. The draw helper supplies a fresh pose stack, a buffer
 * source that returns null for every render type and zero for every numeric argument.
 */
package com.cyledex.data_energistics.integration.library.curios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.cyledex.data_energistics.common.data.DEItems;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;
import top.theillusivec4.curios.api.client.ICurioRenderer;

/** A client started with Curios draws the worn platform on the head, for the visible head slot only. */
class CuriosWeaponPlatformRendererTest {
    @Test
    void drawsTheFoundPlatformInTheVisibleHeadSlotOnly(@TempDir Path world) throws Exception {
        // Started inside the test rather than in a @BeforeAll, since this class has only the one
        // test.
        StandInLoader.start(Dist.CLIENT, "curios");
        ICurioRenderer renderer = CuriosRendererRegistry.getRenderer(DEItems.DIGITAL_WEAPON_PLATFORM.get()).orElseThrow();
        var server = new MinecraftServer(world);
        var player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "wearer"), null);
        var platform = new ItemStack(DEItems.DIGITAL_WEAPON_PLATFORM);
        // Worn through the vanilla HEAD equipment slot, which is where the renderer finds the
        // platform to compare against.
        player.setItemSlot(EquipmentSlot.HEAD, platform);
        var drawn = Minecraft.getInstance().getItemRenderer().drawn();
        // Counting from the current size ignores anything the item renderer had already recorded.
        int before = drawn.size();

        // Rejected because the visible flag is false.
        draw(renderer, platform, new SlotContext("head", player, 0, false, false), new HumanoidModel<>());
        // Rejected because the slot is "ring", not "head".
        draw(renderer, platform, new SlotContext("ring", player, 0, false, true), new HumanoidModel<>());
        // A copy equal in contents is still rejected, so the renderer checks against the worn
        // instance itself.
        draw(renderer, platform.copy(), new SlotContext("head", player, 0, false, true), new HumanoidModel<>());
        // Rejected because the model is a plain EntityModel rather than a HumanoidModel.
        draw(renderer, platform, new SlotContext("head", player, 0, false, true), new EntityModel<>() {
        });
        assertEquals(before, drawn.size());

        draw(renderer, platform, new SlotContext("head", player, 0, false, true), new HumanoidModel<>());
        // The accepted draw records the same stack instance last.
        assertSame(platform, drawn.getLast());
    }

    private static void draw(ICurioRenderer renderer, ItemStack stack, SlotContext context, EntityModel<Player> model) {
        // The lambda () -> model supplies the parent's model, and type -> null is the buffer
        // source, so any buffer lookup yields null.
        renderer.render(stack, context, new PoseStack(), () -> model, type -> null, 0, 0, 0, 0, 0, 0, 0);
    }
}
