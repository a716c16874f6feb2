// Stand-in for Minecraft's StatType: a kind of statistic kept per value (per item, per block, ...).
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatType<T> {
    private final String name;
    private final Map<T, Stat<T>> map = new HashMap<>();

    public StatType(String name) {
        this.name = name;
    }

    public Stat<T> get(T value) {
        return map.computeIfAbsent(value, key -> new Stat<>(this, key));
    }
}
