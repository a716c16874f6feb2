// Stand-in for Minecraft's PlayerTeam: a scoreboard team of player names.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;

public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component displayName;
    private boolean allowFriendlyFire = true;
    private Team.Visibility deathMessageVisibility = Team.Visibility.ALWAYS;

    public PlayerTeam(String name) {
        this.name = name;
        this.displayName = Component.literal(name);
    }

    public boolean isAllowFriendlyFire() {
        return allowFriendlyFire;
    }

    public void setAllowFriendlyFire(boolean allowFriendlyFire) {
        // Only sets the field; Minecraft's setters also tell the team's scoreboard, which this
        // class has no link to.
        this.allowFriendlyFire = allowFriendlyFire;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Team.Visibility getDeathMessageVisibility() {
        return deathMessageVisibility;
    }

    public void setDeathMessageVisibility(Team.Visibility visibility) {
        this.deathMessageVisibility = visibility;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public void setDisplayName(Component displayName) {
        this.displayName = displayName;
    }

    public Collection<String> getPlayers() {
        return Collections.unmodifiableSet(players);
    }

    Set<String> players() {
        return players;
    }
}
