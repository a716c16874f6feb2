// Stand-in for AE2's BlockOrientation: which way a block's front points.
package appeng.api.orientation;

import net.minecraft.core.Direction;

public enum BlockOrientation {
    DOWN_NORTH(Direction.DOWN),
    UP_NORTH(Direction.UP),
    NORTH_UP(Direction.NORTH),
    SOUTH_UP(Direction.SOUTH),
    WEST_UP(Direction.WEST),
    EAST_UP(Direction.EAST);

    private final Direction front;

    BlockOrientation(Direction front) {
        this.front = front;
    }

    public Direction getSide(Direction side) {
        return side == Direction.NORTH ? front : side;
    }

    public static BlockOrientation get(Direction front) {
        for (BlockOrientation orientation : values()) {
            if (orientation.front == front) {
                return orientation;
            }
        }
        throw new IllegalArgumentException(String.valueOf(front));
    }
}
