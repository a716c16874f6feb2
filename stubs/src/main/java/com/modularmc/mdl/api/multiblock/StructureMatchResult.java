// Stand-in for MDL's StructureMatchResult: the outcome of matching a pattern at an origin: each position the pattern
// covers with its symbol, or the diagnostic of the first position that failed.
package com.modularmc.mdl.api.multiblock;

import it.unimi.dsi.fastutil.longs.Long2CharMap;

import org.jspecify.annotations.Nullable;

public record StructureMatchResult(Long2CharMap symbolsByPosition, @Nullable PatternDiagnostic failure) {
    public boolean matched() {
        return failure == null;
    }
}
