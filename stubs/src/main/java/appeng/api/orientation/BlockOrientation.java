// Stand-in for AE2's BlockOrientation: which way a block faces (its front and its top).
package appeng.api.orientation;

public enum BlockOrientation {
    NORTH_UP,
    SOUTH_UP,
    WEST_UP,
    EAST_UP
}
