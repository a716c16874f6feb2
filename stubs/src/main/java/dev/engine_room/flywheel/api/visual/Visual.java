// Stand-in for Flywheel's Visual: the instanced drawing of one entity or block entity.
package dev.engine_room.flywheel.api.visual;

public interface Visual {
    void update(float partialTick);

    void delete();
}
