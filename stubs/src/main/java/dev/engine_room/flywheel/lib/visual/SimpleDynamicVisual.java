// Stand-in for Flywheel's SimpleDynamicVisual: a dynamic visual whose frame work is one call.
package dev.engine_room.flywheel.lib.visual;

import dev.engine_room.flywheel.api.visual.DynamicVisual;

public interface SimpleDynamicVisual extends DynamicVisual {
}
