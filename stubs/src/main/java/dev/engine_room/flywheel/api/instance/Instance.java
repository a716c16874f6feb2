// Stand-in for Flywheel's Instance: one instanced draw of a visual (a model placed with its own transform and colour).
package dev.engine_room.flywheel.api.instance;

public interface Instance {
}
