/*
 * Keeps every curio of a server player on death when the player's retained-inventory attachment is
 * set. The listener runs at the lowest priority, after other listeners have added their own drop
 * rules.
 */
package com.cyledex.data_energistics.integration.library.curios.equipment;

import com.cyledex.data_energistics.common.data.DEAttachments;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;

import top.theillusivec4.curios.api.event.DropRulesEvent;
import top.theillusivec4.curios.api.type.capability.ICurio;

public final class CuriosInventoryRetention {
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void drops(DropRulesEvent event) {
        // Only server players carry the attachment that is checked here; any other entity's drops
        // are left untouched.
        if (event.getEntity() instanceof ServerPlayer player
                && player.getData(DEAttachments.PLATFORM_RETAINED_INVENTORY).retained()) {
            // The predicate matches every stack, so each curio is kept while the flag is set.
            event.addOverride(stack -> true, ICurio.DropRule.ALWAYS_KEEP);
        }
    }
}
