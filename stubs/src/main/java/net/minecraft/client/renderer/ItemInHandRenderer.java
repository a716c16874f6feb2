// Stand-in for Minecraft's ItemInHandRenderer: draws held items through the item renderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    private final ItemRenderer itemRenderer;

    public ItemInHandRenderer(ItemRenderer itemRenderer) {
        this.itemRenderer = itemRenderer;
    }

    public void renderItem(LivingEntity entity, ItemStack itemStack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack,
            MultiBufferSource buffer, int seed) {
        if (itemStack.isEmpty()) return;
        // The model is looked up with the entity id alone as its seed, whereas Minecraft adds the
        // display context's ordinal, so the model picked can differ.
        itemRenderer.render(itemStack, displayContext, leftHand, poseStack, buffer, seed, OverlayTexture.NO_OVERLAY,
                itemRenderer.getModel(itemStack, entity.level(), entity, entity.getId()));
    }
}
