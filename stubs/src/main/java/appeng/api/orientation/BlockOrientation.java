// Stand-in for AE2's BlockOrientation: how a block is turned; only the horizontal, upright turns are here.
package appeng.api.orientation;

import net.minecraft.core.Direction;

public enum BlockOrientation {
    NORTH_UP(Direction.NORTH), EAST_UP(Direction.EAST), SOUTH_UP(Direction.SOUTH), WEST_UP(Direction.WEST);

    private final Direction facing;

    BlockOrientation(Direction facing) {
        this.facing = facing;
    }

    public static BlockOrientation get(Direction facing) {
        for (BlockOrientation orientation : values()) {
            if (orientation.facing == facing) return orientation;
        }
        return NORTH_UP;
    }
}
