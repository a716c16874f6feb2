/*
 * Server-side helper that walks a provider list front to back and sends the player into the AE2
 * menu of the first usable provider, which it locates through its block entity.
 */
package com.cyledex.data_energistics.common.menu.patternprovider;

import appeng.helpers.patternprovider.PatternContainer;
import appeng.helpers.patternprovider.PatternProviderLogicHost;
import appeng.menu.locator.MenuLocators;

import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.server.level.ServerPlayer;

/**
 * Opens a pattern provider's own AE2 menu for a player: that of the first provider of the list
 * that is a provider block entity still in a level. Opens nothing when none is.
 */
public final class PatternProviderMenuOpenHelper {
    private PatternProviderMenuOpenHelper() {
    }

    public static void openProviderMenus(ObjectList<PatternContainer> providers, ServerPlayer player) {
        for (var provider : providers) {
            // Part-based containers are skipped, as are hosts whose block entity is missing,
            // removed or without a level, because the menu is located through that block entity.
            if (provider instanceof PatternProviderLogicHost host
                    && host.getBlockEntity() != null
                    && !host.getBlockEntity().isRemoved()
                    && host.getBlockEntity().getLevel() != null) {
                host.openMenu(player, MenuLocators.forBlockEntity(host.getBlockEntity()));
                return;
            }
        }
    }
}
