// Stand-in for NeoForge's ObjModel: a Wavefront OBJ model named by a model JSON. The stand-in reads no OBJ file, so
// it bakes into a model without quads.
package net.neoforged.neoforge.client.model.obj;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;

public class ObjModel implements IUnbakedGeometry<ObjModel> {
    public final ResourceLocation modelLocation;

    ObjModel(ResourceLocation modelLocation) {
        this.modelLocation = modelLocation;
    }

    @Override
    public BakedModel bake(IGeometryBakingContext context, ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter,
            ModelState modelState, ItemOverrides overrides) {
        // Ignores the context, sprites and model state; NeoForge's ObjModel bakes the OBJ faces
        // into textured quads.
        return new BakedModel() {
            @Override
            public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
                return List.of();
            }

            @Override
            public ItemOverrides getOverrides() {
                return overrides;
            }
        };
    }
}
