// Stand-in for Minecraft's ItemBlockRenderTypes: the chunk layer each fluid is drawn in (solid unless set).
package net.minecraft.client.renderer;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public final class ItemBlockRenderTypes {
    /**
     * No fluid starts set here, while Minecraft presets both water fluids to translucent.
     */
    private static final Map<Fluid, RenderType> FLUID_LAYERS = new IdentityHashMap<>();

    private ItemBlockRenderTypes() {
    }

    public static void setRenderLayer(Fluid fluid, RenderType type) {
        FLUID_LAYERS.put(fluid, type);
    }

    public static RenderType getRenderLayer(FluidState state) {
        return FLUID_LAYERS.getOrDefault(state.getType(), RenderType.solid());
    }
}
