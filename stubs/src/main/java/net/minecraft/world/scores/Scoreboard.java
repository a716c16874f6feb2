// Stand-in for Minecraft's Scoreboard: the teams and which player name belongs to which.
package net.minecraft.world.scores;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.world.scores.criteria.ObjectiveCriteria;

import org.jspecify.annotations.Nullable;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new LinkedHashMap<>();

    public @Nullable PlayerTeam getPlayerTeam(String name) {
        return teams.get(name);
    }

    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(name);
        // No onTeamAdded hook runs, unlike Minecraft, whose Scoreboard calls one here so
        // ServerScoreboard can send the new team.
        teams.put(name, team);
        return team;
    }

    public void removePlayerTeam(PlayerTeam team) {
        teams.remove(team.getName());
        team.players().forEach(teamsByPlayer::remove);
        onTeamRemoved(team);
    }

    public void onTeamRemoved(PlayerTeam team) {
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        PlayerTeam previous = teamsByPlayer.put(player, team);
        if (previous != null) previous.players().remove(player);
        return team.players().add(player);
    }

    public @Nullable PlayerTeam getPlayersTeam(String player) {
        return teamsByPlayer.get(player);
    }

    /** Hands the holder's score in each objective of the criteria to the action; the stand-in keeps no objectives. */
    public void forAllObjectives(ObjectiveCriteria criteria, ScoreHolder holder, Consumer<ScoreAccess> action) {
    }
}
