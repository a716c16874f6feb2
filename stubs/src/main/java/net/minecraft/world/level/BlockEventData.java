// Stand-in for Minecraft's BlockEventData: a queued block event (a piston's move, a note block's note).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

public record BlockEventData(BlockPos pos, Block block, int paramA, int paramB) {
}
