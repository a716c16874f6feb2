// Stand-in for Minecraft's TickPriority: the order of scheduled ticks due in the same game tick, lowest value first.
package net.minecraft.world.ticks;

public enum TickPriority {
    EXTREMELY_HIGH(-3),
    VERY_HIGH(-2),
    HIGH(-1),
    NORMAL(0),
    LOW(1),
    VERY_LOW(2),
    EXTREMELY_LOW(3);

    private final int value;

    TickPriority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Values outside -3..3 are clamped to the nearest priority. */
    public static TickPriority byValue(int value) {
        for (var priority : values())
            if (priority.value == value)
                return priority;
        return value < EXTREMELY_HIGH.value ? EXTREMELY_HIGH : EXTREMELY_LOW;
    }
}
