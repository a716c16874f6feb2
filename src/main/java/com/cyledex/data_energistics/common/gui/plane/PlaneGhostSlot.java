/*
 * Provides a ghost slot that, on a left click, stores a one-count copy of the stack the player
 * carries on the cursor and, on a right click, clears itself. On the client it also attaches JEI
 * and EMI drag targets when those mods are loaded. Its slot overlay is drawn only while the slot
 * holds a value.
 */
package com.cyledex.data_energistics.common.gui.plane;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.integration.MOD;
import com.cyledex.data_energistics.integration.ae.ae2.gui.resource.AeKeyGhostSlot;
import com.cyledex.data_energistics.integration.viewer.emi.ui.PlaneEmiGhostIngredients;
import com.cyledex.data_energistics.integration.viewer.jei.ui.PlaneJeiGhostIngredients;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.texture.SpriteTexture;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Plane ghost slot
 *
 * <p>AE key ghost slot that sets the filter from the cursor item.</p>
 */
final class PlaneGhostSlot extends AeKeyGhostSlot {
    private static final IGuiTexture OCCUPIED_OVERLAY = SpriteTexture
            .of(Data_Energistics.id("textures/guis/inventory_slot.png"));
    private final Player player;

    PlaneGhostSlot(Player player) {
        this.player = player;
        xeiPhantom();
        if (player.level().isClientSide()) {
            if (MOD.JEI.isLoaded()) PlaneJeiGhostIngredients.attach(this);
            if (MOD.EMI.isLoaded()) PlaneEmiGhostIngredients.attach(this);
        }
        slotStyle(style -> style
                .slotOverlay(IGuiTexture.dynamic(() ->
                        getValue().isEmpty() ? IGuiTexture.EMPTY : OCCUPIED_OVERLAY))
                .showSlotOverlayOnlyEmpty(false));
    }

    @Override
    protected void onMouseDown(UIEvent event) {
        // Button 0 is left and 1 is right; any other button leaves the value unchanged.
        if (event.button == 0) setValue(player.containerMenu.getCarried().copyWithCount(1));
        else if (event.button == 1) setValue(ItemStack.EMPTY);
        // Every press is consumed and stops here, so parent elements never react to it.
        event.hasHandler = true;
        event.stopPropagation();
    }
}
