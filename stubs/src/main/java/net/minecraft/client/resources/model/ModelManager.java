// Stand-in for Minecraft's ModelManager: the baked models by id. The stand-in bakes no JSON: every model draws in the
// solid layer.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;

public class ModelManager {
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();

    public BakedModel getModel(ModelResourceLocation id) {
        return models.computeIfAbsent(id, ignored -> (state, random, data) -> ChunkRenderTypeSet.of(RenderType.solid()));
    }
}
