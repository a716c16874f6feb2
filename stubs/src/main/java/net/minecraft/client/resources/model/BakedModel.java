// Stand-in for Minecraft's BakedModel: a model ready to draw, with the layers it draws in and its particle sprite.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BakedModel {
    ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data);

    /** The sprite of the model's particles; the stand-in bakes no textures, so it is a blank 16x16 sprite. */
    default TextureAtlasSprite getParticleIcon(ModelData data) {
        return TextureAtlasSprite.BLANK;
    }
}
