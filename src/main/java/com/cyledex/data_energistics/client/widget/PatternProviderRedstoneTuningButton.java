/*
 * Toolbar button that mirrors and toggles the redstone tuning mode stored in the pattern provider
 * menu. The menu accessor is the source of truth. Each press writes the next mode's ordinal to it,
 * then rereads visibility, mode and label from it.
 */
package com.cyledex.data_energistics.client.widget;

import appeng.client.gui.Icon;
import appeng.client.gui.widgets.IconButton;

import com.cyledex.data_energistics.integration.ae.ae2.accessor.patternprovider.PatternProviderMenuAccessor;
import com.cyledex.data_energistics.integration.ae.ae2.patternprovider.RedstoneTuningMode;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * The pattern provider's toolbar button for the redstone tuning card: shown only while a card is installed, pressing
 * it switches the menu to the other mode.
 */
public class PatternProviderRedstoneTuningButton extends IconButton {
    private final PatternProviderMenuAccessor menu;
    /**
     * Local copy of the menu's mode, refreshed by syncFromMenu; the constructor overwrites this
     * initial value straight away.
     */
    private RedstoneTuningMode mode = RedstoneTuningMode.EMIT_ON_DISPATCH;

    public PatternProviderRedstoneTuningButton(PatternProviderMenuAccessor menu) {
        // The press handler casts the button back to this class because the lambda passed to super
        // cannot reach this.
        super(button -> ((PatternProviderRedstoneTuningButton) button).cycle());
        this.menu = menu;
        syncFromMenu();
    }

    private void cycle() {
        // The button's own mode is not set here; it changes only through the reread below, so it
        // shows whatever the menu reports back.
        menu.dataEnergistics$setRedstoneTuningMode(mode.next().ordinal());
        syncFromMenu();
    }

    /** Shows the card's presence and the menu's mode; a mode the menu does not know reads as the first. */
    public void syncFromMenu() {
        visible = menu.dataEnergistics$hasRedstoneTuningCard();
        int ordinal = menu.dataEnergistics$getRedstoneTuningMode();
        RedstoneTuningMode[] modes = RedstoneTuningMode.values();
        // An out-of-range ordinal, for example -1, falls back to the first mode instead of
        // throwing.
        mode = ordinal >= 0 && ordinal < modes.length ? modes[ordinal] : modes[0];
        setMessage(Component.translatable("gui.data_energistics.redstone_tuning." + mode.name().toLowerCase(Locale.ROOT)));
    }

    @Override
    protected Icon getIcon() {
        return mode == RedstoneTuningMode.EMIT_ON_DISPATCH ? Icon.REDSTONE_HIGH : Icon.REDSTONE_PULSE;
    }
}
