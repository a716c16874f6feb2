// Stand-in for NeoForge's ItemTooltipEvent: posted while an item's tooltip lines are built, so mods can add lines.
package net.neoforged.neoforge.event.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

import org.jspecify.annotations.Nullable;

/**
 * Unlike NeoForge's ItemTooltipEvent, this stub carries no tooltip flag and no tooltip context.
 */
public class ItemTooltipEvent extends Event {
    private final ItemStack itemStack;
    private final @Nullable Player entity;
    private final List<Component> toolTip;

    public ItemTooltipEvent(ItemStack itemStack, @Nullable Player entity, List<Component> toolTip) {
        this.itemStack = itemStack;
        this.entity = entity;
        this.toolTip = toolTip;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public @Nullable Player getEntity() {
        return entity;
    }

    public List<Component> getToolTip() {
        return toolTip;
    }
}
