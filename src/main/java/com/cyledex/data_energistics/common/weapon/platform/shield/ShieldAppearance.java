/*
 * Holds the shield's look: fill colour, border colour, border width and a Display mode. Lombok's
 * toBuilder gives modified copies, and CODEC stores all four fields.
 */
package com.cyledex.data_energistics.common.weapon.platform.shield;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import lombok.Builder;

import net.minecraft.util.StringRepresentable;

@Builder(toBuilder = true)
public record ShieldAppearance(
        int color,
        int borderColor,
        int borderWidth,
        Display display
) {
    public static final ShieldAppearance DEFAULT = new ShieldAppearance(0x99696D88, 0x99696D88, 2, Display.ALWAYS);
    public static final Codec<ShieldAppearance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("color").forGetter(ShieldAppearance::color),
            Codec.INT.fieldOf("border_color").forGetter(ShieldAppearance::borderColor),
            Codec.intRange(0, 4).fieldOf("border_width").forGetter(ShieldAppearance::borderWidth),
            StringRepresentable.fromEnum(Display::values).fieldOf("display").forGetter(ShieldAppearance::display)
    ).apply(instance, ShieldAppearance::new));

    /**
     * Modes are saved by lowercase constant name, "impact", "always" and "hidden", so renaming a
     * constant breaks saved data.
     */
    public enum Display implements StringRepresentable {
        IMPACT,
        ALWAYS,
        HIDDEN;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
