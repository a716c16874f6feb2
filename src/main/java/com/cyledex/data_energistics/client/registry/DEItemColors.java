/*
 * Registers one colour handler for each of two items. Each handler returns a colour for tint index
 * 1 and -1 for any other index.
 */
package com.cyledex.data_energistics.client.registry;

import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.item.powered.LightSaberColorData;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

import org.jspecify.annotations.NullMarked;

/**
 * Item tints: the blade layer (tint index 1) of the light saber takes its dye colour, the
 * sanctifier's cycles through the hues with the client level's game time. Other layers are left
 * untinted (-1).
 */
@NullMarked
public final class DEItemColors {
    private static final int BLADE_LAYER = 1;

    private DEItemColors() {
    }

    public static void register(RegisterColorHandlersEvent.Item event) {
        // The OR forces the alpha byte to FF, so a dye colour stored without alpha still draws
        // opaque.
        event.register((stack, tintIndex) -> tintIndex == BLADE_LAYER
                ? LightSaberColorData.getBladeColor(stack) | 0xFF000000 : -1, DEItems.DATA_LIGHT_SABER.get());
        event.register((stack, tintIndex) -> {
            if (tintIndex != BLADE_LAYER) {
                return -1;
            }
            // With no client level, time 0 is used, which gives a fixed colour instead of
            // dereferencing null.
            var level = Minecraft.getInstance().level;
            return LightSaberColorData.getSanctifierAnimatedColor(level == null ? 0 : level.getGameTime());
        }, DEItems.DATA_SANCTIFIER.get());
    }
}
