// Stand-in for AE2's UpgradesPanel: the side panel that shows a menu's upgrade slots and the compatible cards' tooltip.
package appeng.client.gui.widgets;

import appeng.client.gui.ICompositeWidget;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;

public final class UpgradesPanel implements ICompositeWidget {
    private final List<Slot> slots;
    private final Supplier<List<Component>> tooltipSupplier;

    public UpgradesPanel(List<Slot> slots, Supplier<List<Component>> tooltipSupplier) {
        this.slots = slots;
        this.tooltipSupplier = tooltipSupplier;
    }

    /** Stand-in: the slots it shows. */
    public List<Slot> getSlots() {
        return slots;
    }
}
