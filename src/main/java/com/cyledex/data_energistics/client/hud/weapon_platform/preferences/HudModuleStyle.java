/*
 * Holds one HUD module's placement, colours and border, plus a bit mask of the data fields it
 * draws. Only the appearance part goes through CODEC. Each field constant is a single bit tested
 * by shows, so a module's enabled fields are the OR of its flags.
 */
package com.cyledex.data_energistics.client.hud.weapon_platform.preferences;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import lombok.Builder;

@Builder(toBuilder = true)
public record HudModuleStyle(
        double x, double y,
        float scale,
        int background,
        int textColor,
        int borderColor,
        int borderWidth,
        boolean relationColors,
        int fields,
        boolean visible
) {
    /**
     * NAME through TARGET, together with SPEED, ALTITUDE and MOTION below, use ten distinct bits,
     * so all of them can share one mask, as the targets defaults do.
     */
    public static final int NAME = 1, DISTANCE = 2, HEALTH = 4;
    public static final int BINARY = 8;
    public static final int HEAT = 16, AMMUNITION = 32, TARGET = 64;
    /**
     * These groups reuse bits 1, 2 and 4, so a mask only has meaning together with its module. The
     * compass, for example, reads 7 as DIRECTIONS, BEARING and TICKS.
     */
    public static final int LASER = 1, TRAJECTORY = 2, IMPACT = 4;
    public static final int DIRECTIONS = 1, BEARING = 2, TICKS = 4;
    public static final int CONNECTION = 1, ENERGY = 2, FLOW = 4;
    public static final int SPEED = 128, ALTITUDE = 256, MOTION = 512;

    // Only the appearance is stored; fields and visibility are applied from the platform's HUD settings.
    public static final Codec<HudModuleStyle> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.doubleRange(0.0, 1.0).fieldOf("x").forGetter(HudModuleStyle::x),
            Codec.doubleRange(0.0, 1.0).fieldOf("y").forGetter(HudModuleStyle::y),
            Codec.floatRange(0.5f, 2.0f).fieldOf("scale").forGetter(HudModuleStyle::scale),
            Codec.INT.fieldOf("background").forGetter(HudModuleStyle::background),
            Codec.INT.fieldOf("text_color").forGetter(HudModuleStyle::textColor),
            Codec.INT.fieldOf("border_color").forGetter(HudModuleStyle::borderColor),
            Codec.intRange(0, 4).fieldOf("border_width").forGetter(HudModuleStyle::borderWidth),
            Codec.BOOL.fieldOf("relation_colors").forGetter(HudModuleStyle::relationColors)
    ).apply(instance, (x, y, scale, background, textColor,
            borderColor, borderWidth, relationColors) -> new HudModuleStyle(
            x, y, scale, background, textColor,
            borderColor, borderWidth, relationColors, 0, true
    )));

    /**
     * Tests the given bits: with fields 7, shows(BEARING) gives 7 & 2 = 2, so true, while
     * shows(HEAT) gives 7 & 16 = 0, so false. Passing several flags at once returns true if any of
     * them is set.
     */
    public boolean shows(int field) {
        return (fields & field) != 0;
    }
}
