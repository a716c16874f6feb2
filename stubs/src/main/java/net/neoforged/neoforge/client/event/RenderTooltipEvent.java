// Stand-in for NeoForge's RenderTooltipEvent: posted when a tooltip is drawn; Pre comes before drawing.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public abstract class RenderTooltipEvent extends Event {
    private final ItemStack itemStack;

    protected RenderTooltipEvent(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    /** The stack whose tooltip is drawn, or empty for a tooltip of no item. */
    public ItemStack getItemStack() {
        return itemStack;
    }

    public static class Pre extends RenderTooltipEvent {
        public Pre(ItemStack itemStack) {
            super(itemStack);
        }
    }
}
