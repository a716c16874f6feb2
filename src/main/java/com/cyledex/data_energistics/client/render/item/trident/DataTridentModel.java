/*
 * Renders the standalone trident geometry model through the item renderer's quad path. It uses a
 * foil-capable double-sided cutout buffer and a fixed scale, rotation and offset. Callers supply
 * light, overlay and glint.
 */
package com.cyledex.data_energistics.client.render.item.trident;

import com.cyledex.data_energistics.Data_Energistics;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;

public final class DataTridentModel {
	public static final ModelResourceLocation GEOMETRY = ModelResourceLocation.standalone(Data_Energistics.id("item/trident/geometry"));
	/**
	 * Cutout with no culling draws both faces of each quad from the block atlas.
	 */
	private static final RenderType RENDER_TYPE = RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS);

	private DataTridentModel() {
	}

	public static void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay, boolean glint) {
		Minecraft minecraft = Minecraft.getInstance();
		BakedModel model = minecraft.getModelManager().getModel(GEOMETRY);
		VertexConsumer vertices = ItemRenderer.getFoilBufferDirect(buffer, RENDER_TYPE, false, glint);
		poseStack.pushPose();
		// Negating two axes mirrors the model while keeping the determinant positive, so the quad
		// winding is not inverted.
		poseStack.scale(0.68F, -0.68F, -0.68F);
		poseStack.mulPose(Axis.ZP.rotationDegrees(-45.0F));
		poseStack.translate(0.2265625, -1.2734375, -0.5);
		// The empty stack means no item color tints are applied to tinted quads.
		minecraft.getItemRenderer().renderModelLists(model, ItemStack.EMPTY, packedLight, packedOverlay, poseStack, vertices);
		poseStack.popPose();
	}
}
