/*
 * Holds the fixed pixel layout for incineration recipe views and draws their block scene and icon.
 * Input slots are laid out in columns of three, and the scene area at SCENE_X, SCENE_Y is used for
 * both hover checks and the tooltip. renderScene draws the base block with fire on top in an
 * isometric view, and renderFireIcon draws the fire alone as a flat 16-pixel icon.
 */
package com.cyledex.data_energistics.integration.viewer.xei.recipe.incineration;

import com.cyledex.data_energistics.api.recipe.incineration.IncinerationRecipe;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.model.data.ModelData;

/** Shared layout geometry and block scene rendering for incineration recipe views. */
public final class IncinerationRecipeDisplay {
  public static final int OUTPUT_X = 122;
  public static final int OUTPUT_Y = 26;
  public static final int ARROW_LEFT_X = 32;
  public static final int ARROW_RIGHT_X = 92;
  public static final int ARROW_Y = 27;
  public static final int CENTER_X = 74;
  public static final int ACTION_Y = 3;
  public static final int SCENE_X = 58;
  public static final int SCENE_Y = 16;
  public static final int SCENE_WIDTH = 32;
  public static final int SCENE_HEIGHT = 50;
  private static final int SLOT_SIZE = 18;
  private static final int INPUT_X = 10;
  private static final int INPUT_Y = 10;
  private static final float BLOCK_SCALE = 18.0F;
  private static final int BASE_BOTTOM_Y = 40;

  private IncinerationRecipeDisplay() {}

  /**
   * Each column holds three inputs, so index 4 gives 10 + 1 * 18 = 28.
   */
  public static int inputX(int index) { return INPUT_X + index / 3 * SLOT_SIZE; }

  public static int inputY(int inputCount, int index) {
    // Fewer than three inputs are centred vertically; with one input, index 0 gives 10 + 2 * 18 /
    // 2 = 28, and with three or more there is no offset.
    return INPUT_Y + Math.max(0, 3 - inputCount) * SLOT_SIZE / 2 + index % 3 * SLOT_SIZE;
  }

  public static boolean isSceneHovered(double mouseX, double mouseY) {
    // Bounds are half-open, covering x 58 to 89 and y 16 to 65.
    return mouseX >= SCENE_X && mouseX < SCENE_X + SCENE_WIDTH
        && mouseY >= SCENE_Y && mouseY < SCENE_Y + SCENE_HEIGHT;
  }

  public static List<Component> sceneTooltip(IncinerationRecipe recipe) {
    Component transformation = recipe.getTransformedBlock()
        .map(block -> Component.translatable(
            "recipe.data_energistics.incineration.base.transformed",
            new ItemStack(block).getHoverName()))
        .orElseGet(() -> Component.translatable(
            "recipe.data_energistics.incineration.base.not_transformed"));
    // The tooltip has three lines: fire, the base block, and whether the base block is
    // transformed.
    return List.of(Blocks.FIRE.getName(), recipe.getBaseBlock().getName(), transformation);
  }

  public static void renderScene(
      GuiGraphics graphics, IncinerationRecipe recipe, int left, int top) {
    // Flushing first draws the GUI geometry already batched before the 3D blocks are added to the
    // shared buffers.
    graphics.flush();
    PoseStack pose = graphics.pose();
    pose.pushPose();
    try {
      // The z offset of 150 lifts the scene above the flat GUI layer, and the base block's bottom
      // sits 40 pixels below top.
      pose.translate(left + SLOT_SIZE - 2.0F, top + BASE_BOTTOM_Y, 150.0F);
      // The negative Y scale flips block space, which points up, into GUI space, which points
      // down; one block spans 18 pixels.
      pose.scale(BLOCK_SCALE, -BLOCK_SCALE, BLOCK_SCALE);
      pose.mulPose(Axis.XP.rotationDegrees(30.0F));
      pose.mulPose(Axis.YP.rotationDegrees(45.0F));
      // Shifting by half a block puts the block's centre on the rotation axis.
      pose.translate(-0.5F, 0.0F, -0.5F);
      Lighting.setupFor3DItems();
      BlockRenderDispatcher renderer = Minecraft.getInstance().getBlockRenderer();
      renderer.renderSingleBlock(recipe.getBaseBlock().defaultBlockState(), pose,
          graphics.bufferSource(), 15_728_880, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
      // The fire is drawn one block above the base block, in the same rotated space.
      pose.translate(0.0F, 1.0F, 0.0F);
      renderer.renderSingleBlock(Blocks.FIRE.defaultBlockState(), pose, graphics.bufferSource(),
          15_728_880, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
      graphics.flush();
    } finally {
      pose.popPose();
      // Lighting is set up again in finally, so it is restored even when rendering throws.
      Lighting.setupFor3DItems();
    }
  }

  /** The views' icon: a 16 by 16 fire at the given corner, full-bright as in the scene. */
  public static void renderFireIcon(GuiGraphics graphics, int left, int top) {
    PoseStack pose = graphics.pose();
    pose.pushPose();
    try {
      // Because of the flipped Y scale, the block is drawn upward from top + 16 and so fills the
      // 16-pixel square that starts at top.
      pose.translate(left, top + 16.0F, 100.0F);
      pose.scale(16.0F, -16.0F, 16.0F);
      Minecraft.getInstance().getBlockRenderer().renderSingleBlock(Blocks.FIRE.defaultBlockState(), pose,
          graphics.bufferSource(), 15_728_880, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
      graphics.flush();
    } finally {
      pose.popPose();
    }
  }
}
