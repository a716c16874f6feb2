/*
 * Reads the crossbow's model: it rebuilds a settings object around the given model path with fixed
 * OBJ options, then hands it to NeoForge's OBJ loader.
 */
package com.cyledex.data_energistics.client.render.item.crossbow;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

import net.minecraft.util.GsonHelper;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.client.model.obj.ObjLoader;
import net.neoforged.neoforge.client.model.obj.ObjModel;

/**
 * Geometry loader "data_energistics:star_shard": the matter converging crossbow's model is the OBJ
 * named by "model", read with the settings the sanctifier's parts use (no automatic culling,
 * shaded quads, V flipped, no emissive ambient).
 */
public final class CrossbowModelLoader implements IGeometryLoader<ObjModel> {
    @Override
    public ObjModel read(JsonObject jsonObject, JsonDeserializationContext deserializationContext) {
        JsonObject modelSettings = new JsonObject();
        // Only "model" is taken from the incoming JSON; getAsString throws when it is missing or
        // not a string. Any other keys in the block are ignored.
        modelSettings.addProperty("model", GsonHelper.getAsString(jsonObject, "model"));
        modelSettings.addProperty("automatic_culling", false);
        modelSettings.addProperty("shade_quads", true);
        modelSettings.addProperty("flip_v", true);
        modelSettings.addProperty("emissive_ambient", false);
        return ObjLoader.INSTANCE.read(modelSettings, deserializationContext);
    }
}
