// Stand-in for NeoForge's RenderTypeHelper: the entity render type matching a chunk render type.
package net.neoforged.neoforge.client;

import net.minecraft.client.renderer.RenderType;

public final class RenderTypeHelper {
    private RenderTypeHelper() {
    }

    public static RenderType getEntityRenderType(RenderType chunkRenderType, boolean cull) {
        // cull is ignored here; NeoForge uses it for translucent types.
        return RenderType.entityFor(chunkRenderType);
    }
}
