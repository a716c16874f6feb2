/*
 * Draws the compass strip: a 121-degree window of ticks, cardinal names and bearing numbers
 * centred on the player's heading, plus a centre marker, the current bearing and the player's
 * block coordinates. The compass style's field flags, read every frame from
 * TacticalHudPreferences, decide which parts appear.
 */
package com.cyledex.data_energistics.client.hud.weapon_platform.rendering;

import com.cyledex.data_energistics.client.hud.weapon_platform.preferences.HudModuleStyle;
import com.cyledex.data_energistics.client.hud.weapon_platform.preferences.TacticalHudPreferences;
import com.cyledex.data_energistics.common.weapon.platform.model.HudModule;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class TacticalCompass extends UIElement {
    @Override
    public void drawBackgroundAdditional(GUIContext context) {
        if (context.mc.player == null) return;
        // Yaw is interpolated by the partial tick for smooth motion. Minecraft yaw 0 faces south,
        // so adding 180 makes bearing 0 north, and positiveModulo keeps the result within 0 to
        // 360.
        float yaw = Mth.positiveModulo(Mth.lerp(context.partialTick, context.mc.player.yRotO,
                context.mc.player.getYRot()) + 180.0f, 360.0f);
        int x = Math.round(getPositionX()), y = Math.round(getPositionY()) + 13;
        int center = Math.round(x + getSizeWidth() / 2.0f);
        var style = TacticalHudPreferences.get(HudModule.COMPASS);
        var graphics = context.graphics;
        // Each degree takes 2 pixels, so deltas from -60 to 60 span 240 pixels around the centre.
        for (int delta = -60; delta <= 60; delta++) {
            int bearing = Mth.positiveModulo(Math.round(yaw) + delta, 360);
            int tickX = center + delta * 2;
            // Ticks fall every 5 degrees and are 4 pixels long; every 15 degrees they are 7 pixels
            // long.
            if (style.shows(HudModuleStyle.TICKS) && bearing % 5 == 0) {
                graphics.fill(tickX, y + 10, tickX + 1, y + (bearing % 15 == 0 ? 17 : 14), style.textColor());
            }
            // At multiples of 90 a direction name takes the place of the number, so bearing 90
            // shows east rather than 90.
            if (bearing % 90 == 0 && style.shows(HudModuleStyle.DIRECTIONS)) {
                String direction = switch (bearing) {
                    case 0 -> "north";
                    case 90 -> "east";
                    case 180 -> "south";
                    default -> "west";
                };
                graphics.drawCenteredString(context.mc.font, Component.translatable(
                        "hud.data_energistics.weapon_platform." + direction), tickX, y, style.textColor());
            } else if (bearing % 30 == 0 && style.shows(HudModuleStyle.BEARING)) {
                graphics.drawCenteredString(context.mc.font, Integer.toString(bearing),
                        tickX, y, style.textColor());
            }
        }
        graphics.fill(center - 1, y + 16, center + 2, y + 20, style.textColor());
        if (style.shows(HudModuleStyle.BEARING)) {
            graphics.drawCenteredString(context.mc.font,
                    Math.round(yaw) + "\u00b0", center, y + 23, style.textColor());
        }

        // The coordinates are drawn regardless of the field flags.
        var position = context.mc.player.blockPosition();
        graphics.drawCenteredString(context.mc.font, "X " + position.getX()
                + "  Y " + position.getY() + "  Z " + position.getZ(), center, y + 35, style.textColor());
    }
}
