// Stand-in for Minecraft's Team: a named scoreboard team.
package net.minecraft.world.scores;

import org.jspecify.annotations.Nullable;

public abstract class Team {
    public abstract String getName();

    /** Who is told of a member's death. */
    public abstract Visibility getDeathMessageVisibility();

    /** Allied only with itself, as for vanilla teams. */
    public boolean isAlliedTo(@Nullable Team other) {
        return other != null && this == other;
    }

    public enum Visibility {
        ALWAYS, NEVER, HIDE_FOR_OTHER_TEAMS, HIDE_FOR_OWN_TEAM
    }
}
