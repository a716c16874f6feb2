// Stand-in for Minecraft's LevelChunkTicks: the scheduled ticks of one chunk.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class LevelChunkTicks<T> implements TickContainerAccess<T> {
    private final List<ScheduledTick<T>> ticks = new ArrayList<>();

    @Override
    public void schedule(ScheduledTick<T> tick) {
        // Unlike Minecraft, keeps repeats of one position and type.
        ticks.add(tick);
    }

    public Stream<ScheduledTick<T>> getAll() {
        return List.copyOf(ticks).stream();
    }

    public void removeIf(Predicate<ScheduledTick<T>> predicate) {
        ticks.removeIf(predicate);
    }
}
