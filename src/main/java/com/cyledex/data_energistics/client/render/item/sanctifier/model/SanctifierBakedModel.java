/*
 * Wraps the baked OBJ parts of the sanctifier sword and caches each part's unsided quads once, at
 * construction. Plain item rendering sees only the primary sword quads. The override resolver
 * swaps in a held wrapper whenever no resource override applies. Custom renderers draw the primary
 * sword and the secondary sword with caller-supplied matrices, and the secondary blade is tinted
 * and can glow. current() fetches the registered inventory model so those renderers can be
 * reached.
 */
package com.cyledex.data_energistics.client.render.item.sanctifier.model;

import com.cyledex.data_energistics.Data_Energistics;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import java.util.EnumMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public final class SanctifierBakedModel extends BakedModelWrapper<BakedModel> {
	/**
	 * Each part's quads are fetched once, with a null side, into immutable lists, so getQuads can
	 * hand them out without copying.
	 */
	private final EnumMap<SanctifierGeometry.Part, ObjectList<BakedQuad>> parts = new EnumMap<>(SanctifierGeometry.Part.class);
	private final ItemOverrides overrides;

	SanctifierBakedModel(EnumMap<SanctifierGeometry.Part, BakedModel> models, ItemOverrides resourceOverrides) {
		// The primary sword's baked model becomes the wrapped original, which supplies the display
		// transforms and every other delegated property.
		super(models.get(SanctifierGeometry.Part.SWORD));
		// A fixed seed keeps the cached quads deterministic, and a null side selects only the
		// quads that have no cull face.
		models.forEach((part, model) -> this.parts.put(part, new ObjectImmutableList<>(
			model.getQuads(null, null, RandomSource.create(0), ModelData.EMPTY, null)
		)));
		// Falls back to the held model whenever no resource override replaces this one
		this.overrides = new ItemOverrides() {
			@Override
			public BakedModel resolve(BakedModel model, ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity entity, int seed) {
				BakedModel replacement = resourceOverrides.resolve(model, stack, level, entity, seed);
				// An override that returns the model itself counts as no override; for example,
				// when no predicate matches, a new HeldSanctifier is returned for that call.
				return replacement == null || replacement == model ? new HeldSanctifier() : replacement;
			}
		};
	}

	/**
	 * Returns null when the inventory slot holds any other model, such as the missing-model
	 * fallback after a load failure.
	 */
	public static @Nullable SanctifierBakedModel current() {
		BakedModel model = Minecraft.getInstance().getModelManager().getModel(ModelResourceLocation.inventory(Data_Energistics.id("data_sanctifier")));
		return model instanceof SanctifierBakedModel sanctifier ? sanctifier : null;
	}

	/**
	 * Draws the sword quads untinted and fully opaque, after multiplying in a matrix such as the
	 * one from primaryHandTransform.
	 */
	public void renderPrimary(ItemStack stack, PoseStack poseStack, MultiBufferSource buffer, int light, Matrix4f handTransform) {
		VertexConsumer vertices = ItemRenderer.getFoilBufferDirect(buffer, Sheets.cutoutBlockSheet(), false, stack.hasFoil());
		// The push and pop keep the hand matrix out of the caller's pose stack.
		poseStack.pushPose();
		poseStack.mulPose(handTransform);
		for (BakedQuad quad : this.parts.get(SanctifierGeometry.Part.SWORD)) {
			vertices.putBulkData(poseStack.last(), quad, 1.0F, 1.0F, 1.0F, 1.0F, light, OverlayTexture.NO_OVERLAY);
		}
		poseStack.popPose();
	}

	public void renderSecondary(ItemStack stack, PoseStack poseStack, MultiBufferSource buffer, int light, Matrix4f handTransform, int tint, boolean active) {
		VertexConsumer vertices = ItemRenderer.getFoilBufferDirect(buffer, Sheets.cutoutBlockSheet(), false, stack.hasFoil());
		poseStack.pushPose();
		poseStack.mulPose(handTransform);
		// This unpacks RGB and ignores the top byte, so 0xFF8040 gives red 1.0, green about 0.502
		// and blue about 0.251.
		float red = ((tint >>> 16) & 0xFF) / 255.0F;
		float green = ((tint >>> 8) & 0xFF) / 255.0F;
		float blue = (tint & 0xFF) / 255.0F;
		for (BakedQuad quad : this.parts.get(SanctifierGeometry.Part.SECONDARY_SWORD)) {
			vertices.putBulkData(poseStack.last(), quad, 1.0F, 1.0F, 1.0F, 1.0F, light, OverlayTexture.NO_OVERLAY);
		}
		for (BakedQuad quad : this.parts.get(SanctifierGeometry.Part.SECONDARY_BLADE)) {
			// An active blade uses full-bright light, so it ignores the world light.
			vertices.putBulkData(poseStack.last(), quad, red, green, blue, 1.0F, active ? LightTexture.FULL_BRIGHT : light, OverlayTexture.NO_OVERLAY);
		}
		poseStack.popPose();
	}

	/**
	 * JOML applies these steps to vertices in reverse order: bladeOffset along Z, then the scale,
	 * the rotations and the translation. First person scales by 0.65, other contexts by 0.72.
	 */
	public Matrix4f secondaryHandTransform(ItemDisplayContext displayContext, boolean leftHand) {
		float scale = displayContext.firstPerson() ? 0.65F : 0.72F;
		// Because it is applied before the scale, this offset is in unscaled model units.
		float bladeOffset = 0.02057875F;
		if (displayContext.firstPerson()) {
			// In first person the X offset of ±3/32 and the 10-degree roll flip sign with the
			// hand.
			return new Matrix4f()
				.translation(leftHand ? 3.0F / 32.0F : -3.0F / 32.0F, -1.0F / 32.0F, -9.0F / 32.0F)
				.rotateXYZ((float) Math.toRadians(-30.0F), (float) Math.PI, (float) Math.toRadians(leftHand ? -10.0F : 10.0F))
				.scale(scale)
				.translate(0.0F, 0.0F, bladeOffset);
		}
		// In other contexts this moves 1/16 on each axis, with X mirrored by hand, then turns 90
		// degrees about X and 180 degrees about Y.
		return new Matrix4f()
			.translation(leftHand ? -0.0625F : 0.0625F, -0.0625F, -0.0625F)
			.rotateX((float) Math.PI / 2.0F)
			.rotateY((float) Math.PI)
			.scale(scale)
			.translate(0.0F, 0.0F, bladeOffset);
	}

	/**
	 * Captures the sword's own right-hand display transform by applying it to a fresh stack, then
	 * copies the matrix so it is independent of that stack.
	 */
	public Matrix4f primaryHandTransform(ItemDisplayContext displayContext) {
		PoseStack transforms = new PoseStack();
		this.originalModel.applyTransform(displayContext, transforms, false);
		return new Matrix4f(transforms.last().pose());
	}

	@Override
	public ItemOverrides getOverrides() {
		return this.overrides;
	}

	/**
	 * Only unsided requests get quads, because the cache holds only the null-side list.
	 */
	@Override
	public ObjectList<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
		return side == null ? this.parts.get(SanctifierGeometry.Part.SWORD) : ObjectLists.emptyList();
	}

	/**
	 * This delegates so both getQuads entry points return the same lists.
	 */
	@Override
	public ObjectList<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random, ModelData extraData, @Nullable RenderType renderType) {
		return this.getQuads(state, side, random);
	}

	/**
	 * Draws the same sword quads, but shifts them half a block after the original display
	 * transform.
	 */
	private final class HeldSanctifier extends BakedModelWrapper<BakedModel> {
		private HeldSanctifier() {
			super(SanctifierBakedModel.this.originalModel);
		}

		@Override
		public BakedModel applyTransform(ItemDisplayContext displayContext, PoseStack poseStack, boolean applyLeftHandTransform) {
			SanctifierBakedModel.this.originalModel.applyTransform(displayContext, poseStack, applyLeftHandTransform);
			// Cancels the -0.5 centering that item rendering applies after the display transform.
			poseStack.translate(0.5, 0.5, 0.5);
			return this;
		}

		@Override
		public ObjectList<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
			return side == null ? SanctifierBakedModel.this.parts.get(SanctifierGeometry.Part.SWORD) : ObjectLists.emptyList();
		}

		@Override
		public ObjectList<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random, ModelData extraData, @Nullable RenderType renderType) {
			return this.getQuads(state, side, random);
		}

		@Override
		public ObjectList<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
			// A single pass of this wrapper keeps the renderer on these quads and this transform
			// instead of the original's passes.
			return ObjectLists.singleton(this);
		}
	}
}
