/*
 * Reads the "parts" JSON object and builds fixed OBJ settings for each Part. Each part's OBJ model
 * is parsed with NeoForge's ObjLoader, and the results are wrapped in a SanctifierGeometry.
 */
package com.cyledex.data_energistics.client.render.item.sanctifier.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.EnumMap;

import net.minecraft.util.GsonHelper;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.client.model.obj.ObjLoader;
import net.neoforged.neoforge.client.model.obj.ObjModel;

public final class SanctifierModelLoader implements IGeometryLoader<SanctifierGeometry> {

	@Override
	public SanctifierGeometry read(JsonObject jsonObject, JsonDeserializationContext deserializationContext) {
		JsonObject parts = GsonHelper.getAsJsonObject(jsonObject, "parts");
		// This checks only the entry count; a wrong key name still fails below, when getAsString
		// cannot find that part's key.
		if (parts.size() != SanctifierGeometry.Part.values().length) {
			throw new JsonParseException("Sanctifier requires the primary and secondary sword OBJ parts");
		}

		EnumMap<SanctifierGeometry.Part, ObjModel> models = new EnumMap<>(SanctifierGeometry.Part.class);
		for (SanctifierGeometry.Part part : SanctifierGeometry.Part.values()) {
			JsonObject modelSettings = new JsonObject();
			// The part's value is taken as the OBJ model location.
			modelSettings.addProperty("model", GsonHelper.getAsString(parts, part.fileName()));
			// With no automatic culling, all quads stay in the null-side list, which is the only
			// list SanctifierBakedModel caches.
			modelSettings.addProperty("automatic_culling", false);
			modelSettings.addProperty("shade_quads", true);
			modelSettings.addProperty("flip_v", true);
			modelSettings.addProperty("emissive_ambient", false);
			models.put(part, ObjLoader.INSTANCE.read(modelSettings, deserializationContext));
		}

		return new SanctifierGeometry(models);
	}
}
