// Stand-in for Minecraft's ProfilerFiller: the profiler a reload step reports to; the stand-in records nothing.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    /**
     * Empty defaults here, while Minecraft's push and pop are abstract.
     */
    default void push(String name) {
    }

    default void pop() {
    }
}
