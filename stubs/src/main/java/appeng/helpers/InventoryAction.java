// Stand-in for AE2's InventoryAction: what a click on a terminal entry asks the server to do.
package appeng.helpers;

public enum InventoryAction {
    PICKUP_OR_SET_DOWN,
    SPLIT_OR_PLACE_SINGLE,
    CREATIVE_DUPLICATE,
    SHIFT_CLICK,
    MOVE_REGION,
    PICKUP_SINGLE,
    ROLL_UP,
    ROLL_DOWN,
    AUTO_CRAFT,
    PLACE_SINGLE,
    FILL_ITEM,
    FILL_ITEM_MOVE_TO_PLAYER,
    FILL_ENTIRE_ITEM,
    FILL_ENTIRE_ITEM_MOVE_TO_PLAYER,
    EMPTY_ITEM,
    EMPTY_ENTIRE_ITEM
}
