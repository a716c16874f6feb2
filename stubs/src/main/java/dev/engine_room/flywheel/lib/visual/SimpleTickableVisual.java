// Stand-in for Flywheel's SimpleTickableVisual: a tickable visual whose tick work is one call.
package dev.engine_room.flywheel.lib.visual;

import dev.engine_room.flywheel.api.visual.TickableVisual;

public interface SimpleTickableVisual extends TickableVisual {
}
