/*
 * Builds the menu for an ME pattern buffer block entity: the parent binds type, id, inventory and
 * host, then the compartment UI helper mounts the pattern buffer's slots onto it.
 */
package com.cyledex.data_energistics.common.menu.storage;

import com.cyledex.data_energistics.common.blockentity.storage.MePatternBufferBlockEntity;
import com.cyledex.data_energistics.common.data.DEMenus;
import com.cyledex.data_energistics.common.gui.compartment.CompartmentHostUi;

import net.minecraft.world.entity.player.Inventory;

public class MePatternBufferMenu extends CompartmentMenu {

    public MePatternBufferMenu(int id, Inventory inv, MePatternBufferBlockEntity host) {
        super(DEMenus.ME_PATTERN_BUFFER.get(), id, inv, host);
        CompartmentHostUi.mountPatternBuffer(this);
    }
}
