// Stand-in for Minecraft's BakedModel: a model ready to draw, its quads per face, with NeoForge's extension.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.extensions.IBakedModelExtension;

import org.jspecify.annotations.Nullable;

public interface BakedModel extends IBakedModelExtension {
    List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random);

    ItemOverrides getOverrides();

    /** The stand-in's models name no particle texture: each gives the missing sprite, which has no pixels. */
    default TextureAtlasSprite getParticleIcon() {
        return MISSING_PARTICLE;
    }

    TextureAtlasSprite MISSING_PARTICLE = new TextureAtlasSprite(ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png"),
            new SpriteContents(ResourceLocation.withDefaultNamespace("missingno"), 0, 0));
}
