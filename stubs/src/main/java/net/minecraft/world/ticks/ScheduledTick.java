// Stand-in for Minecraft's ScheduledTick: a block or fluid tick due at a game time at a position.
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;

public record ScheduledTick<T>(T type, BlockPos pos, long triggerTick, TickPriority priority, long subTickOrder) {
}
