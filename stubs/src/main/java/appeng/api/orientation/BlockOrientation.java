// Stand-in for AE2's BlockOrientation: how a block is turned; only the horizontal, upright turns are here.
package appeng.api.orientation;

public enum BlockOrientation {
    NORTH_UP, EAST_UP, SOUTH_UP, WEST_UP
}
