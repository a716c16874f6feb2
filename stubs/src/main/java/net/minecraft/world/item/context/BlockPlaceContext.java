// Stand-in for Minecraft's BlockPlaceContext: where and by whom a block is being placed.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class BlockPlaceContext {
    private final Level level;
    private final @Nullable Player player;
    private final BlockPos pos;
    private final Direction horizontalDirection;

    public BlockPlaceContext(Level level, @Nullable Player player, BlockPos pos, Direction horizontalDirection) {
        this.level = level;
        this.player = player;
        this.pos = pos;
        this.horizontalDirection = horizontalDirection;
    }

    public Level getLevel() {
        return level;
    }

    public @Nullable Player getPlayer() {
        return player;
    }

    public BlockPos getClickedPos() {
        return pos;
    }

    /** The direction the placing player faces. */
    public Direction getHorizontalDirection() {
        return horizontalDirection;
    }
}
