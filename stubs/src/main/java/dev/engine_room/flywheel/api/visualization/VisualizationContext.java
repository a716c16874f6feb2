// Stand-in for Flywheel's VisualizationContext: what a new visual is created in (its instancer provider and origin).
package dev.engine_room.flywheel.api.visualization;

public interface VisualizationContext {
}
