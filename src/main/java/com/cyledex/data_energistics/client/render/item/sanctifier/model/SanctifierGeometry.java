/*
 * Holds one unbaked OBJ model per Part and bakes each with the same context, sprites and model
 * state. It then hands the results, together with the resource overrides, to SanctifierBakedModel.
 */
package com.cyledex.data_energistics.client.render.item.sanctifier.model;

import java.util.EnumMap;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;
import net.neoforged.neoforge.client.model.obj.ObjModel;

public final class SanctifierGeometry implements IUnbakedGeometry<SanctifierGeometry> {
	private final EnumMap<Part, ObjModel> parts;

	SanctifierGeometry(EnumMap<Part, ObjModel> parts) {
		// Copying the map means later changes to the caller's map don't reach the baked parts.
		this.parts = new EnumMap<>(parts);
	}

	@Override
	public BakedModel bake(IGeometryBakingContext context, ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState modelState, ItemOverrides overrides) {
		EnumMap<Part, BakedModel> baked = new EnumMap<>(Part.class);
		// Parts are baked with empty overrides, because override resolution happens only on the
		// combined model.
		this.parts.forEach((part, model) -> baked.put(part, model.bake(context, baker, spriteGetter, modelState, ItemOverrides.EMPTY)));

		return new SanctifierBakedModel(baked, overrides);
	}

	/**
	 * Each fileName is the key that SanctifierModelLoader reads from the JSON "parts" object.
	 */
	enum Part {
		SWORD("sword"),
		SECONDARY_SWORD("secondary_sword"),
		SECONDARY_BLADE("secondary_blade");

		private final String fileName;

		Part(String fileName) {
			this.fileName = fileName;
		}

		String fileName() {
			return this.fileName;
		}
	}
}
