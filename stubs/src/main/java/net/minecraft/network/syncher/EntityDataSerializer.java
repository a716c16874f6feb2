// Stand-in for Minecraft's EntityDataSerializer: how a synced entity value is copied.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /** Values of the stand-in's serializers are immutable, so a copy is the value itself. */
    default T copy(T value) {
        return value;
    }
}
