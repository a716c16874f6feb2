// Stand-in for AE2's FakeSlot: a ghost slot that shows a stack as a filter or template and holds no real item.
package appeng.menu.slot;

import appeng.api.inventories.InternalInventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;

public class FakeSlot extends Slot {
    public FakeSlot(InternalInventory inv, int invSlot) {
        super(inv.toContainer(), invSlot, 0, 0);
    }

    @Override
    public boolean mayPickup(Player player) {
        return false;
    }
}
