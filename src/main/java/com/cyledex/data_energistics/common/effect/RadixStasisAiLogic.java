/*
 * On the server, after each entity tick, any mob under stasis has its AI switched off, and its
 * earlier NoAI flag is stored and restored once the effect ends.
 */
package com.cyledex.data_energistics.common.effect;

import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.data.DEMobEffects;

import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class RadixStasisAiLogic {
    @SubscribeEvent
    public void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide) return;
        if (mob.hasEffect(DEMobEffects.RADIX_STASIS)) {
            // Remember the mob's own NoAI flag once, then freeze it
            if (!mob.hasData(DEAttachments.RADIX_STASIS_ORIGINAL_NO_AI)) {
                mob.setData(DEAttachments.RADIX_STASIS_ORIGINAL_NO_AI, mob.isNoAi());
            }
            if (!mob.isNoAi()) mob.setNoAi(true);
        } else {
            // Mobs never frozen by stasis have no stored flag, so their NoAI setting is left
            // alone.
            if (!mob.hasData(DEAttachments.RADIX_STASIS_ORIGINAL_NO_AI)) return;
            mob.setNoAi(mob.getData(DEAttachments.RADIX_STASIS_ORIGINAL_NO_AI));
            // Clearing the flag lets a later stasis record the setting afresh; a mob that was
            // already NoAI gets true back.
            mob.removeData(DEAttachments.RADIX_STASIS_ORIGINAL_NO_AI);
        }
    }
}
