// Stand-in for Minecraft's ModelManager: the baked models by id. The stand-in bakes no JSON: a model no one put in
// is empty and draws in the solid layer.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class ModelManager {
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();

    public BakedModel getModel(ModelResourceLocation id) {
        // An unknown id gets a new empty model, which is kept so later calls return the same one;
        // Minecraft answers with its missing model.
        return models.computeIfAbsent(id, ignored -> new BakedModel() {
            @Override
            public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
                return List.of();
            }

            @Override
            public ItemOverrides getOverrides() {
                return ItemOverrides.EMPTY;
            }
        });
    }

    /** Stand-in only: what the model bakery would have baked under this id. */
    public void putModel(ModelResourceLocation id, BakedModel model) {
        models.put(id, model);
    }
}
