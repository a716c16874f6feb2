// Stand-in for LDLib2's WorldSceneRenderer: which blocks of a scene's world are rendered; nothing is drawn.
package com.lowdragmc.lowdraglib2.client.scene;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

public class WorldSceneRenderer {
    private final Set<BlockPos> renderedBlocks = new LinkedHashSet<>();

    public WorldSceneRenderer addRenderedBlocks(Collection<BlockPos> blocks, @Nullable Object renderHook) {
        renderedBlocks.addAll(blocks);
        return this;
    }

    public WorldSceneRenderer removeRenderedBlocks(Collection<BlockPos> blocks) {
        renderedBlocks.removeAll(blocks);
        return this;
    }
}
