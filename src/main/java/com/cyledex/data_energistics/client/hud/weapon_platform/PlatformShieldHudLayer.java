/*
 * Draws a shield charge bar above the vanilla food row, but only while the player can take damage
 * and the client platform snapshot reports an active shield. A single layer instance keeps a fixed
 * element tree: the bar, a clipping reveal box inside it, and a fill inside that. On each frame,
 * getModularUI places the bar using the screen size and vanilla's right-side stack height. It then
 * sizes the reveal box to the charge fraction of an 80-pixel width, and finally claims one row of
 * that stack so that later layers draw above it.
 */
package com.cyledex.data_energistics.client.hud.weapon_platform;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.gui.style.DEStylesheets;
import com.cyledex.data_energistics.client.weapon.platform.PlatformClientState;
import com.lowdragmc.lowdraglib2.gui.hud.ModularHudLayer;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import dev.vfyjxf.taffy.style.TaffyPosition;

import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.jspecify.annotations.Nullable;

public final class PlatformShieldHudLayer implements ModularHudLayer {
    private final UIElement root = new UIElement();
    private final UIElement bar = new UIElement();
    private final UIElement reveal = new UIElement();
    @Nullable private LocalPlayer owner;
    @Nullable private ModularUI ui;

    private PlatformShieldHudLayer() {
        bar.addClass("platform-shield-bar");
        bar.setAllowHitTest(false);
        reveal.setAllowHitTest(false);
        // The fill keeps its styled size, and clipping to the reveal box's width is what shows
        // only the charged part of it.
        reveal.setOverflowVisible(false);
        var fill = new UIElement();
        fill.addClass("platform-shield-bar-fill");
        fill.setAllowHitTest(false);
        reveal.addChild(fill);
        bar.addChild(reveal);
        root.addChild(bar);
    }

    public static void register(RegisterGuiLayersEvent event) {
        event.registerAbove(
                VanillaGuiLayers.FOOD_LEVEL,
                Data_Energistics.id("platform_shield"),
                new PlatformShieldHudLayer());
    }

    @Override
    public @Nullable ModularUI getModularUI() {
        var minecraft = Minecraft.getInstance();
        var snapshot = PlatformClientState.snapshot;
        if (minecraft.player == null
                || minecraft.options.hideGui
                || minecraft.gameMode == null
                || !minecraft.gameMode.canHurtPlayer()
                || !snapshot.present()
                || !snapshot.systems().shield().active()) {
            return null;
        }
        // The UI is bound to a player, so a new player object, for example after respawn or a
        // world change, removes the old UI and builds a new one around the same element tree.
        if (ui == null || owner != minecraft.player) {
            if (ui != null) {
                ui.onRemoved();
            }
            owner = minecraft.player;
            ui = ModularUI.of(UI.of(
                    root,
                    ObjectList.of(DEStylesheets.WEAPON_PLATFORM.get()),
                    viewport -> viewport), owner);
        }
        var screen = getScreenSize();
        bar.layout(style -> style.positionType(TaffyPosition.ABSOLUTE)
                .left(screen.width / 2F + 11)
                .top(screen.height - minecraft.gui.rightHeight + 2));
        // The 80D comes first, so the division is done in floating point; for example, charge 50
        // against capacity 100 gives round(40.0) = 40 pixels revealed.
        int filled = (int) Math.round(80D * snapshot.systems().shield().charge()
                / snapshot.systems().shieldUpgrades().capacity());
        reveal.layout(style -> style.positionType(TaffyPosition.ABSOLUTE)
                .left(0)
                .top(0)
                .width(filled)
                .height(6));
        // This reserves 8 pixels of the right-side stack for the bar, so the next right-side layer
        // is placed above it instead of on top of it.
        minecraft.gui.rightHeight += 8;
        return ui;
    }
}
