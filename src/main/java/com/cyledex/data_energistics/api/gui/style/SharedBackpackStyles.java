/*
 * Gives item slots LSS class names based on where they sit in a grid, so a stylesheet can style
 * edges and corners. inventory, grid and standalone all go through the private cell helper. It
 * clears the slot's inline background and adds the shared slot class plus a position class. window
 * only tags the enclosing window and its title, and removes the title's inline text styling.
 */
package com.cyledex.data_energistics.api.gui.style;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.inventory.InventorySlots;
import com.lowdragmc.lowdraglib2.gui.ui.style.PropertyRegistry;

/**
 * Shared Backpack GUI 因槽位位置产生的稳定 LSS 标签。
 */
public final class SharedBackpackStyles {

    private SharedBackpackStyles() {
    }

    /**
     * 创建带稳定槽位边缘角色的背包槽位。
     */
    public static InventorySlots createInventory() {
        var inventory = new InventorySlots();
        inventory(inventory);
        return inventory;
    }

    /**
     * 为已有背包槽位添加或更新稳定 LSS 标签。
     */
    public static void inventory(InventorySlots inventory) {
        inventory.addClass("shared-backpack");
        for (int row = 0; row < inventory.rows.length; row++) {
            for (int column = 0; column < inventory.rows[row].slots.length; column++) {
                // Row 0 is top, row 2 is bottom and any other row is middle; column 0 is left,
                // column 8 is right and the rest are center. Example: row 1, column 8 gets
                // shared-backpack-middle-right.
                cell(inventory.rows[row].slots[column], (row == 0 ? "top" : row == 2 ? "bottom" : "middle") + "-" + (column == 0 ? "left" : column == 8 ? "right" : "center"));
            }
        }
        for (int column = 0; column < inventory.hotbar.slots.length; column++) {
            // Hotbar slots use "hotbar" as their vertical role, so the first one gets
            // shared-backpack-hotbar-left.
            cell(inventory.hotbar.slots[column], "hotbar-" + (column == 0 ? "left" : column == 8 ? "right" : "center"));
        }
    }

    /**
     * 标记一个独立槽位，不应继承背包网格角色。
     */
    public static void standalone(ItemSlot slot) {
        cell(slot, "standalone");
    }

    /**
     * 为一组按指定列数横向展开的槽位添加稳定边缘角色。
     */
    public static void grid(ItemSlot[] slots, int columns) {
        // Uses integer division. Example: 9 slots in 3 columns gives 3 rows, and index 5 lands in
        // row 1, column 2, tagged middle-right. When rows is 1, every slot takes the hotbar role.
        // A columns value of 0 throws ArithmeticException.
        int rows = slots.length / columns;
        for (int index = 0; index < slots.length; index++) {
            int row = index / columns;
            int column = index % columns;
            String vertical = rows == 1 ? "hotbar" : row == 0 ? "top" : row == rows - 1 ? "bottom" : "middle";
            String horizontal = column == 0 ? "left" : column == columns - 1 ? "right" : "center";
            cell(slots[index], vertical + "-" + horizontal);
        }
    }

    /**
     * 标记 Shared Backpack 独立窗口及其标题。
     */
    public static void window(UIElement window, Label title) {
        window.addClass("shared-backpack-window");
        title.addClass("shared-backpack-title");
        // Clears the title's inline color, shadow and adaptive sizing so the window stylesheet
        // decides them.
        title.getTextStyle().setInline(PropertyRegistry.TEXT_COLOR, null);
        title.getTextStyle().setInline(PropertyRegistry.TEXT_SHADOW, null);
        title.getTextStyle().setInline(PropertyRegistry.ADAPTIVE_WIDTH, null);
        title.getTextStyle().setInline(PropertyRegistry.ADAPTIVE_HEIGHT, null);
    }

    private static void cell(ItemSlot slot, String position) {
        // 清空 LDLib2 槽位的默认内联背景，交由样式表决定。
        slot.getStyle().setInline(PropertyRegistry.BACKGROUND, null);
        slot.addClass("shared-backpack-slot");
        slot.addClass("shared-backpack-" + position);
    }
}
