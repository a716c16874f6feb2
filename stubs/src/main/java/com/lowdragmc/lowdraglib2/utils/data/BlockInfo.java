// Stand-in for LDLib2's BlockInfo: a block state to put into a virtual level, with or without its block entity.
package com.lowdragmc.lowdraglib2.utils.data;

import net.minecraft.world.level.block.state.BlockState;

public record BlockInfo(BlockState blockState, boolean hasBlockEntity) {
}
