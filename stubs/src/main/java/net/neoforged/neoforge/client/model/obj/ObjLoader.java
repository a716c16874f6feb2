// Stand-in for NeoForge's ObjLoader: the "neoforge:obj" geometry loader; reads the OBJ model's id from the JSON.
package net.neoforged.neoforge.client.model.obj;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;

public class ObjLoader implements IGeometryLoader<ObjModel> {
    public static final ObjLoader INSTANCE = new ObjLoader();

    @Override
    public ObjModel read(JsonObject jsonObject, JsonDeserializationContext deserializationContext) throws JsonParseException {
        if (!jsonObject.has("model")) throw new JsonParseException("OBJ Loader requires a 'model' key that points to a valid .OBJ model.");
        // NeoForge also reads options such as flip_v here and loads the OBJ file.
        return new ObjModel(ResourceLocation.parse(GsonHelper.getAsString(jsonObject, "model")));
    }
}
