// Stand-in for Flywheel's TickableVisual: a visual updated every game tick, with the tick's context.
package dev.engine_room.flywheel.api.visual;

public interface TickableVisual extends Visual {
    /** What a tick hands to its tickable visuals. */
    interface Context {
    }
}
