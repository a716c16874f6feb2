// Stand-in for Minecraft's ItemRenderer: draws items in the world; nothing is drawn, the stacks it was asked to draw are
// kept.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class ItemRenderer {
    private final List<ItemStack> drawn = new ArrayList<>();

    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int packedLight, int packedOverlay, PoseStack poseStack,
            MultiBufferSource bufferSource, @Nullable Level level, int seed) {
        // Only records the stack; Minecraft's renderStatic also looks up the stack's model and
        // draws it.
        drawn.add(stack);
    }

    /** The model a stack is drawn with: its item's inventory model, resolved by the model's overrides. */
    public BakedModel getModel(ItemStack stack, @Nullable Level level, @Nullable LivingEntity entity, int seed) {
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(ModelResourceLocation.inventory(BuiltInRegistries.ITEM.getKey(stack.getItem())));
        BakedModel resolved = model.getOverrides().resolve(model, stack, level instanceof ClientLevel client ? client : null, entity, seed);
        return resolved == null ? model : resolved;
    }

    public void render(ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, int packedOverlay, BakedModel model) {
        if (stack.isEmpty()) return;
        poseStack.pushPose();
        model = model.applyTransform(displayContext, poseStack, leftHand);
        for (BakedModel pass : model.getRenderPasses(stack, true)) {
            // Every pass draws into the solid buffer, while Minecraft picks each pass's own render
            // types and adds the glint for foil.
            renderModelLists(pass, stack, packedLight, packedOverlay, poseStack, bufferSource.getBuffer(RenderType.solid()));
        }
        poseStack.popPose();
        drawn.add(stack);
    }

    public void renderModelLists(BakedModel model, ItemStack stack, int packedLight, int packedOverlay, PoseStack poseStack, VertexConsumer buffer) {
        // Only the quads with no side are drawn, untinted, while Minecraft also draws each face's
        // quads and applies the item's tint colors.
        for (BakedQuad quad : model.getQuads(null, null, RandomSource.create(42L))) {
            buffer.putBulkData(poseStack.last(), quad, 1.0F, 1.0F, 1.0F, 1.0F, packedLight, packedOverlay);
        }
    }

    /** The buffer of the render type; with foil the stand-in draws no glint over it. */
    public static VertexConsumer getFoilBufferDirect(MultiBufferSource bufferSource, RenderType renderType, boolean noEntity, boolean withGlint) {
        return bufferSource.getBuffer(renderType);
    }

    /** Stand-in only: the stacks drawn so far, oldest first. */
    public List<ItemStack> drawn() {
        return drawn;
    }
}
