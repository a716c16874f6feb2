/*
 * Reuses AE2's crafting terminal menu unchanged and only passes in the menu type, so the universal
 * terminal's page runs under its own registered type.
 */
package com.cyledex.data_energistics.common.menu.universal;

import appeng.api.storage.ITerminalHost;
import appeng.menu.me.items.CraftingTermMenu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

/**
 * The universal terminal's crafting page: AE2's crafting terminal menu under the universal terminal's own menu type.
 */
public class UniversalCraftingTermMenu extends CraftingTermMenu {
    public UniversalCraftingTermMenu(MenuType<?> menuType, int id, Inventory ip, ITerminalHost host) {
        super(menuType, id, ip, host, true);
    }
}
