/*
 * Draws the equipped digital weapon platform item on a player's head when it sits in the Curios
 * head slot. register binds a renderer factory to that one item. render then drops any slot,
 * entity, stack or model that doesn't qualify, and draws the stack in head display context,
 * positioned by the humanoid head part.
 */
package com.cyledex.data_energistics.integration.library.curios.equipment.client;

import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.weapon.platform.equipment.EquippedWeaponPlatform;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NullMarked;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;
import top.theillusivec4.curios.api.client.ICurioRenderer;

@NullMarked
public final class CuriosWeaponPlatformRenderer implements ICurioRenderer {
	/**
	 * Binds a new-instance factory for this renderer to the platform item only.
	 */
	public static void register() {
		CuriosRendererRegistry.register(DEItems.DIGITAL_WEAPON_PLATFORM.get(), CuriosWeaponPlatformRenderer::new);
	}

	@Override
	public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext context, PoseStack pose, RenderLayerParent<T, M> renderer, MultiBufferSource buffers, int light, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float yaw, float pitch) {
		// Bails out unless the slot is shown and named head, belongs to a player, and holds the
		// very stack that EquippedWeaponPlatform.find returns for that player. That check compares
		// references, so an equal copy fails. The parent model must also be humanoid so its head
		// part can be read.
		if (!context.visible() || !context.identifier().equals("head") || !(context.entity() instanceof Player player) || EquippedWeaponPlatform.find(player) != stack || !(renderer.getModel() instanceof HumanoidModel<?> humanoid)) {
			return;
		}
		// The push and pop pair keep the head transforms from leaking into later layers drawn with
		// the same pose stack.
		pose.pushPose();
		humanoid.head.translateAndRotate(pose);
		// Applies the vanilla head-layer placement used for worn head items, with its flag set to
		// false.
		CustomHeadLayer.translateToHead(pose, false);
		// The entity id is the model seed, so any randomness in the item model stays stable for
		// each player.
		Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.HEAD, light, OverlayTexture.NO_OVERLAY, pose, buffers, player.level(), player.getId());
		pose.popPose();
	}
}
