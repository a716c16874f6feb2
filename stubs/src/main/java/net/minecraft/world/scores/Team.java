// Stand-in for Minecraft's Team: a named scoreboard team.
package net.minecraft.world.scores;

import org.jspecify.annotations.Nullable;

public abstract class Team {
    public abstract String getName();

    /** Allied only with itself, as for vanilla teams. */
    public boolean isAlliedTo(@Nullable Team other) {
        return other != null && this == other;
    }
}
