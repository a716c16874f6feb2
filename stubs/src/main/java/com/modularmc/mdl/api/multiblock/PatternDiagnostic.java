// Stand-in for MDL's PatternDiagnostic: why a structure does not match (or cannot be used): where, and what.
package com.modularmc.mdl.api.multiblock;

import net.minecraft.core.BlockPos;

public record PatternDiagnostic(BlockPos pos, String message) {
}
