// Stand-in for Minecraft's TickContainerAccess: where ticks of one kind are scheduled.
package net.minecraft.world.ticks;

public interface TickContainerAccess<T> {
    void schedule(ScheduledTick<T> tick);
}
