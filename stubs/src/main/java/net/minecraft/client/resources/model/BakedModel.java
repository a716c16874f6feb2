// Stand-in for Minecraft's BakedModel: a model ready to draw, its quads per face and its particle sprite, with NeoForge's
// extension.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.extensions.IBakedModelExtension;

import org.jspecify.annotations.Nullable;

public interface BakedModel extends IBakedModelExtension {
    List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random);

    ItemOverrides getOverrides();

    /** The sprite of the model's particles; the stand-in bakes no textures, so it is a blank 16x16 sprite. */
    default TextureAtlasSprite getParticleIcon() {
        return TextureAtlasSprite.BLANK;
    }
}
