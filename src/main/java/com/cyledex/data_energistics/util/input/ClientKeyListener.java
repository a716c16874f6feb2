/*
 * Callback for client-side state changes of a SyncedKeyMapping, given the client, the mapping and
 * whether it is down.
 */
package com.cyledex.data_energistics.util.input;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
@FunctionalInterface
public interface ClientKeyListener {
    void onKeyPressed(Minecraft client, SyncedKeyMapping mapping, boolean down);
}
