// Stand-in for FTB Teams' Team: a party or personal team and its members' ranks.
package dev.ftb.mods.ftbteams.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;

public class Team {
    private final UUID id;
    private final Component name;
    private final boolean party;
    private final Map<UUID, TeamRank> ranks = new LinkedHashMap<>();

    public Team(UUID id, Component name, boolean party) {
        this.id = id;
        this.name = name;
        this.party = party;
    }

    public UUID getId() {
        return id;
    }

    public Component getName() {
        return name;
    }

    public boolean isValid() {
        return true;
    }

    public boolean isPartyTeam() {
        return party;
    }

    public TeamRank getRankForPlayer(UUID player) {
        return ranks.getOrDefault(player, TeamRank.NONE);
    }

    /** Stand-in only: sets a member's rank. */
    public void setRank(UUID player, TeamRank rank) {
        ranks.put(player, rank);
    }
}
