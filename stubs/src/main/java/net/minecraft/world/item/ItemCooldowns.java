// Stand-in for Minecraft's ItemCooldowns: per-item use cooldowns of a player, counted in its own ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> ends = new HashMap<>();
    private int tickCount;

    public void addCooldown(Item item, int ticks) {
        ends.put(item, tickCount + ticks);
    }

    public boolean isOnCooldown(Item item) {
        return ends.getOrDefault(item, tickCount) > tickCount;
    }

    public void tick() {
        tickCount++;
    }
}
