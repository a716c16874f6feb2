// Stand-in for Minecraft's BakedModel: a model ready to draw, with the layers it draws in.
package net.minecraft.client.resources.model;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BakedModel {
    ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data);
}
