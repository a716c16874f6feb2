package com.cyledex.data_energistics.common.crafting.trinity.planning.graph;

import it.unimi.dsi.fastutil.objects.ObjectList;

/** The patterns published at one catalog revision. */
public record TrinityCraftingGraphSnapshot(long catalogRevision, ObjectList<TrinityCraftingGraphPattern> patterns) {
}
