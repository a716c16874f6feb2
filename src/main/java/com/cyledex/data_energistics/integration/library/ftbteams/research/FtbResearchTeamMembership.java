/*
 * Maps a player to their FTB Teams party team as a research team subject, or to null.
 */
package com.cyledex.data_energistics.integration.library.ftbteams.research;

import com.cyledex.data_energistics.common.research.team.ResearchTeamSubject;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.UUID;

import org.jspecify.annotations.Nullable;

public final class FtbResearchTeamMembership {
	private FtbResearchTeamMembership() {
	}

	/**
	 * Null when the team manager isn't loaded, when the player has no valid party team, or when
	 * their rank is below member. The subject carries the team id, its display name and the tag
	 * ftbteams.
	 */
	public static @Nullable ResearchTeamSubject subject(UUID playerId) {
		FTBTeamsAPI.API api = FTBTeamsAPI.api();
		if (!api.isManagerLoaded()) return null;
		Team team = api.getManager().getTeamForPlayerID(playerId).orElse(null);
		if (team == null || !team.isValid() || !team.isPartyTeam() || !team.getRankForPlayer(playerId).isMemberOrBetter()) return null;
		return new ResearchTeamSubject(team.getId(), team.getName().getString(), "ftbteams");
	}
}
