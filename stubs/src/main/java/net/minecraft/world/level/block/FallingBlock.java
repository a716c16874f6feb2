// Stand-in for Minecraft's FallingBlock: here only the test for a space a falling block drops through.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public abstract class FallingBlock extends Block {
    protected FallingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public static boolean isFree(BlockState state) {
        return state.isAir() || state.canBeReplaced();
    }
}
