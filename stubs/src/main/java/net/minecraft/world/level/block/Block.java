// Stand-in for Minecraft's Block: a registered kind of block with its default state; every block but air is a full
// solid cube here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState = new BlockState(this);

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
