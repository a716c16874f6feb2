/*
 * Adds an upgrade panel, a slot style patch and a redstone tuning button to the upgradeable
 * pattern provider screen. The constructor hook patches the screen style and puts the button on
 * the left toolbar. The init override installs the panel among the widgets before calling the
 * inherited init. Each updateBeforeRender pass then resyncs the button from the menu, so it
 * follows state changes made elsewhere.
 */
package com.cyledex.data_energistics.mixin.ae.ae2cs;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.menu.AEBaseMenu;

import com.cyledex.data_energistics.client.screen.AePatternProviderSlotStylePatch;
import com.cyledex.data_energistics.client.screen.PatternProviderUpgradePanel;
import com.cyledex.data_energistics.client.screen.ScreenSlotStylePatch;
import com.cyledex.data_energistics.client.widget.PatternProviderRedstoneTuningButton;
import com.cyledex.data_energistics.integration.ae.ae2.accessor.patternprovider.PatternProviderMenuAccessor;

import io.github.lounode.ae2cs.client.gui.UpgradeablePatternProviderGUI;
import io.github.lounode.ae2cs.common.menu.UpgradeablePatternProviderMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(UpgradeablePatternProviderGUI.class)
public abstract class Ae2CsUpgradeablePatternProviderGuiMixin extends AEBaseScreen<UpgradeablePatternProviderMenu> {
    /**
     * Static, so it is built once when the class initialises and shared by every instance of this
     * screen.
     */
    @Unique
    private static final ScreenSlotStylePatch DATA_ENERGISTICS_STYLE_PATCH = AePatternProviderSlotStylePatch
            .inlineSingleUpgrade("ae2cs:upgradeable_pattern_provider");

    /**
     * Stays null until the constructor hook runs, which is why the render sync checks for null
     * first.
     */
    @Unique
    private PatternProviderRedstoneTuningButton dataEnergistics$redstoneTuningButton;

    protected Ae2CsUpgradeablePatternProviderGuiMixin(UpgradeablePatternProviderMenu menu, Inventory playerInventory,
            Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
    }

    @Override
    protected void init() {
        // Minecraft can call init more than once for the same screen, for example on resize, so
        // the panel is only installed when it is missing.
        PatternProviderUpgradePanel.installIfMissing(widgets, (AEBaseMenu) menu);
        super.init();
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void dataEnergistics$addRedstoneTuningButton(UpgradeablePatternProviderMenu menu, Inventory playerInventory,
            Component title, ScreenStyle style, CallbackInfo ci) {
        // The patch is applied once per construction, to the style object this constructor
        // received.
        DATA_ENERGISTICS_STYLE_PATCH.apply(style);
        // The cast requires the menu class to implement PatternProviderMenuAccessor; otherwise
        // construction throws ClassCastException.
        this.dataEnergistics$redstoneTuningButton = new PatternProviderRedstoneTuningButton(
                (PatternProviderMenuAccessor) menu);
        this.addToLeftToolbar(this.dataEnergistics$redstoneTuningButton);
    }

    @Inject(method = "updateBeforeRender", at = @At("RETURN"))
    private void dataEnergistics$syncRedstoneTuningButton(CallbackInfo ci) {
        // Skips the sync if the constructor hook never assigned the button.
        if (this.dataEnergistics$redstoneTuningButton != null) {
            this.dataEnergistics$redstoneTuningButton.syncFromMenu();
        }
    }
}
