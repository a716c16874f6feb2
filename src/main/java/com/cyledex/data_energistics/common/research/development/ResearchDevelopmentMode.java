/*
 * Development shortcuts that turn on instant research in three ways. One covers the subjects
 * ResearchAccess gives for the player with a null second argument, one covers the held item and
 * one covers the player's own research. The technology and player options are written to the
 * server's ResearchSavedData, and the held-item option is written onto the stack itself.
 */
package com.cyledex.data_energistics.common.research.development;

import com.cyledex.data_energistics.api.research.ResearchAccess;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.research.persistence.ResearchSavedData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class ResearchDevelopmentMode {
    private ResearchDevelopmentMode() { }

    public static void enableTechnology(ServerPlayer player) {
        ResearchSavedData.get(player.server).enableInstantTechnology(
                ResearchAccess.subjects(player, null));
    }

    public static boolean enableHeldItem(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        if (stack.isEmpty()) {
            return false;
        }
        // This sets the instant flag as a data component on the actual main-hand stack, so the
        // flag stays with that item. An empty hand returns false and changes nothing.
        stack.set(DEDataComponents.RESEARCH_INSTANT.get(), true);
        return true;
    }

    public static void enablePlayerResearch(ServerPlayer player) {
        ResearchSavedData.get(player.server).enableInstantPlayerResearch(player.getUUID());
    }
}
