/*
 * Names a team a player belongs to, with its display name and source.
 */
package com.cyledex.data_energistics.common.research.team;

import java.util.UUID;

public record ResearchTeamSubject(UUID id, String name, String source) {}
