// Stand-in for Minecraft's Sheets: the render types of the block atlas.
package net.minecraft.client.renderer;

import net.minecraft.world.inventory.InventoryMenu;

public final class Sheets {
    private static final RenderType CUTOUT_BLOCK_SHEET = RenderType.entityCutout(InventoryMenu.BLOCK_ATLAS);

    private Sheets() {
    }

    public static RenderType cutoutBlockSheet() {
        return CUTOUT_BLOCK_SHEET;
    }
}
