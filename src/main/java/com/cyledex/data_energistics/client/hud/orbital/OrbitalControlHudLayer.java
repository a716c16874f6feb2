/*
 * Draws two lines of orbital console status each frame from OrbitalControlHudClientState: first
 * the console position, then either the uplink count or an offline notice, both coloured by the
 * online flag.
 */
package com.cyledex.data_energistics.client.hud.orbital;

import com.cyledex.data_energistics.Data_Energistics;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/** The orbital control HUD: the linked console's state in the top left corner, above the other layers. */
public final class OrbitalControlHudLayer implements LayeredDraw.Layer {
    /**
     * ARGB colours with a full alpha byte, the form that drawString takes.
     */
    private static final int ONLINE = 0xFF55FFFF;
    private static final int OFFLINE = 0xFFFF5555;

    private OrbitalControlHudLayer() {
    }

    public static void register(RegisterGuiLayersEvent event) {
        // registerAboveAll places the layer on top of the layer stack.
        event.registerAboveAll(Data_Energistics.id("orbital_control"), new OrbitalControlHudLayer());
    }

    @Override
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        var minecraft = Minecraft.getInstance();
        // Nothing is drawn outside a world, while the GUI is hidden, or while the HUD is toggled
        // off or unlinked.
        if (minecraft.player == null || minecraft.options.hideGui || !OrbitalControlHudClientState.visible()) {
            return;
        }
        var snapshot = OrbitalControlHudClientState.snapshot();
        var console = snapshot.console();
        // The console's block coordinates fill the translation's three arguments.
        graphics.drawString(minecraft.font, Component.translatable("hud.data_energistics.orbital_control.console",
                console.getX(), console.getY(), console.getZ()).getString(), 4, 4, snapshot.online() ? ONLINE : OFFLINE);
        // The offline key gets the uplink count too, whether or not its text uses it; the second
        // line sits 10 pixels below the first.
        graphics.drawString(minecraft.font, Component.translatable(snapshot.online()
                ? "hud.data_energistics.orbital_control.uplinks"
                : "hud.data_energistics.orbital_control.offline", snapshot.uplinks()).getString(), 4, 14, snapshot.online() ? ONLINE : OFFLINE);
    }
}
