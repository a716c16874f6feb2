package com.cyledex.data_energistics.common.crafting.trinity.planning.graph;

import appeng.api.crafting.IPatternDetails;

/** One published pattern as the planner names it: its details and its place in the snapshot. */
public record TrinityPatternIdentity(int ordinal, IPatternDetails pattern) {
}
