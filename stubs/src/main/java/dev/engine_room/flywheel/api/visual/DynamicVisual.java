// Stand-in for Flywheel's DynamicVisual: a visual updated every frame, with the frame's context.
package dev.engine_room.flywheel.api.visual;

public interface DynamicVisual extends Visual {
    /** What a frame hands to its dynamic visuals. */
    interface Context {
    }
}
