// Stand-in for Flywheel's RenderContext: what a frame of visualization is drawn for (the level renderer, the level and
// the partial tick).
package dev.engine_room.flywheel.api.backend;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;

public interface RenderContext {
    LevelRenderer renderer();

    ClientLevel level();

    float partialTick();
}
