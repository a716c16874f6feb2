/*
 * Turns stacks and game time into packed RGB blade colours for rendering. A saber's colour comes
 * from the dye name stored on its stack, while the sanctifier's colour depends only on the game
 * time.
 */
package com.cyledex.data_energistics.common.item.powered;

import com.cyledex.data_energistics.common.data.DEDataComponents;

import java.awt.Color;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;

/**
 * Blade colours: a light saber takes the dye named by its LIGHT_SABER_COLOR component, the
 * sanctifier cycles through the hues.
 */
public final class LightSaberColorData {
    /** Blade colour of a saber without a known dye. */
    public static final int DEFAULT_BLADE_COLOR = 0x31f7d3;
    /** Ticks for one full turn of the sanctifier's hue. */
    private static final int SANCTIFIER_CYCLE = 120;

    private LightSaberColorData() {
    }

    /**
     * The dye's opaque texture colour, as DyeColor gives it, so a renderer can find the dye again
     * by comparing the two.
     */
    public static int getBladeColor(ItemStack stack) {
        String name = stack.get(DEDataComponents.LIGHT_SABER_COLOR.get());
        // A missing or unknown dye name yields null here and falls back to DEFAULT_BLADE_COLOR.
        DyeColor color = name == null ? null : DyeColor.byName(name, null);
        return color == null ? DEFAULT_BLADE_COLOR : color.getTextureDiffuseColor();
    }

    /**
     * Opaque colour at this game time; tick 0 is red and tick 40 green.
     */
    public static int getSanctifierAnimatedColor(long gameTime) {
        // floorMod keeps negative times in 0 to 119; tick 60 gives hue 0.5, which is cyan.
        float hue = Math.floorMod(gameTime, SANCTIFIER_CYCLE) / (float) SANCTIFIER_CYCLE;
        // The alpha byte is forced to 0xFF.
        return Color.HSBtoRGB(hue, 1.0F, 1.0F) | 0xFF000000;
    }
}
