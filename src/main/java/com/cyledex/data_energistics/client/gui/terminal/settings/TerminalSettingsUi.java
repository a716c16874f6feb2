/*
 * Builds the terminal settings popup inside a given root element and binds each button to a getter
 * and setter pair on the AE config. The constructor labels the title, adds six toggles, a search
 * heading and two radio buttons, then calls refresh so the "selected" classes match the stored
 * config. A left click on any option writes the config, calls refresh to restyle every button,
 * then runs the changed callback. refresh also swaps which search options are visible depending on
 * whether external search is in effect, and disables external-only choices when no item list mod
 * is enabled.
 */
package com.cyledex.data_energistics.client.gui.terminal.settings;

import appeng.core.AEConfig;
import appeng.core.localization.GuiText;
import appeng.integration.abstraction.ItemListMod;

import com.cyledex.data_energistics.client.gui.terminal.TerminalActionButton;
import com.cyledex.data_energistics.client.gui.terminal.TerminalUiLayout;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class TerminalSettingsUi {
    /**
     * Toggles start at x 10 with width WIDTH - 20 and the heading at x 8 with WIDTH - 16, so both
     * keep equal left and right margins (10 and 8 px at 200).
     */
    public static final int WIDTH = 200;
    public static final int HEIGHT = 186;

    private final TerminalActionButton pin;
    private final TerminalActionButton notify;
    private final TerminalActionButton internal;
    private final TerminalActionButton external;
    private final TerminalActionButton remember;
    private final TerminalActionButton autoFocus;
    private final TerminalActionButton sync;
    private final TerminalActionButton clearExternal;
    /**
     * Runs after refresh on every left click, so the listener always sees the config already
     * updated.
     */
    private final Runnable changed;

    public TerminalSettingsUi(UIElement root, Runnable changed) {
        this.changed = changed;
        var config = AEConfig.instance();
        // Name of the active item list mod, or a fixed literal when none is enabled; it is
        // inserted into the labels of the external search options.
        var externalMod = Component.literal(
                ItemListMod.isEnabled() ? ItemListMod.getShortName() : "JEI/EMI");

        TerminalUiLayout.require(root, "popup_title", Label.class)
                .setText(GuiText.TerminalSettingsTitle.text());

        // Vertical slots: pin at 25 (24 tall) and notify at 50 (30 tall) end at 80, above the
        // heading at 88.
        pin = toggle(root, "pin_crafted", GuiText.TerminalSettingsPinAutoCraftedItems.text(),
                25, 24, config::isPinAutoCraftedItems, config::setPinAutoCraftedItems);
        notify = toggle(root, "notify_finished", GuiText.TerminalSettingsNotifyForFinishedJobs.text(),
                50, 30, config::isNotifyForFinishedCraftingJobs, config::setNotifyForFinishedCraftingJobs);

        var searchTitle = TerminalUiLayout.at(new Label(), 8, 88, WIDTH - 16, 10);
        searchTitle.addClass("terminal-popup-heading");
        searchTitle.setText(GuiText.SearchSettingsTitle.text());
        searchTitle.textStyle(style -> style.adaptiveWidth(false).adaptiveHeight(false));
        searchTitle.setAllowHitTest(false);
        root.addChild(searchTitle);

        internal = radio(root, "internal_search", GuiText.SearchSettingsUseInternalSearch.text(), 10, false);
        external = radio(root, "external_search",
                GuiText.SearchSettingsUseExternalSearch.text(externalMod), 95, true);
        // remember (126 to 140), autoFocus (142 to 156) and sync (158 to 180) stack below the
        // radios at 102 and stay inside HEIGHT.
        remember = toggle(root, "remember_search", GuiText.SearchSettingsRememberSearch.text(),
                126, 14, config::isRememberLastSearch, config::setRememberLastSearch);
        autoFocus = toggle(root, "auto_focus", GuiText.SearchSettingsAutoFocus.text(),
                142, 14, config::isAutoFocusSearch, config::setAutoFocusSearch);
        sync = toggle(root, "sync_search", GuiText.SearchSettingsSyncWithExternal.text(externalMod),
                158, 22, config::isSyncWithExternalSearch, config::setSyncWithExternalSearch);
        // Shares top 126 with remember; refresh shows only one of the two at a time, so they never
        // overlap.
        clearExternal = toggle(root, "clear_external", GuiText.SearchSettingsClearExternal.text(externalMod),
                126, 24, config::isClearExternalSearchOnOpen, config::setClearExternalSearchOnOpen);
        refresh();
    }

    /**
     * Height is passed to wrap so the label can take wrapped text; only the left mouse button (0)
     * changes anything.
     */
    private TerminalActionButton toggle(UIElement root, String id, Component text, int top, int height,
                                        BooleanSupplier value, Consumer<Boolean> save) {
        var button = TerminalUiLayout.toggle(id, text, 10, top, WIDTH - 20);
        wrap(button, id, height);
        button.setOnClick(event -> {
            if (event.button != 0) {
                return;
            }
            // Inverts the value read from config at click time, not the button's "selected" class,
            // so the toggle follows the stored state.
            save.accept(!value.getAsBoolean());
            refresh();
            changed.run();
        });
        root.addChild(button);
        return button;
    }

    /**
     * Both radios sit at top 102 and are 85 wide; left 10 and 95 place them side by side (10 to 95
     * and 95 to 180).
     */
    private TerminalActionButton radio(UIElement root, String id, Component text, int left, boolean external) {
        var button = TerminalUiLayout.toggle(id, text, left, 102, 85);
        wrap(button, id, 14);
        button.addClass("terminal-search-radio");
        // The 14 px icon plus the label's 16 px left padding keep the text clear of the icon.
        TerminalUiLayout.require(button, id + "_icon", UIElement.class)
                .layout(layout -> layout.width(14).height(14));
        TerminalUiLayout.require(button, id + "_label", Label.class)
                .layout(layout -> layout.paddingLeft(16));
        button.setOnClick(event -> {
            if (event.button != 0) {
                return;
            }
            // Writes this radio's fixed value rather than toggling, so clicking the already chosen
            // radio leaves it selected.
            AEConfig.instance().setUseExternalSearch(external);
            refresh();
            changed.run();
        });
        root.addChild(button);
        return button;
    }

    private static void wrap(TerminalActionButton button, String id, int height) {
        button.addClass("terminal-settings-option").layout(layout -> layout.height(height));
        var label = TerminalUiLayout.require(button, id + "_label", Label.class);
        // The label starts 2 px below the button top and is 2 px shorter, so it ends at the
        // button's bottom edge.
        label.layout(layout -> layout.top(2).height(height - 2));
        label.textStyle(style -> style.textWrap(TextWrap.WRAP));
    }

    public void refresh() {
        var config = AEConfig.instance();
        boolean available = ItemListMod.isEnabled();
        // External search counts only when a mod is enabled; with none, the internal radio shows
        // selected even if the config stores external.
        boolean external = available && config.isUseExternalSearch();
        selected(pin, config.isPinAutoCraftedItems());
        selected(notify, config.isNotifyForFinishedCraftingJobs());
        selected(internal, !external);
        selected(this.external, external);
        selected(remember, config.isRememberLastSearch());
        selected(autoFocus, config.isAutoFocusSearch());
        selected(sync, config.isSyncWithExternalSearch());
        selected(clearExternal, config.isClearExternalSearchOnOpen());
        // Without an item list mod, the external radio and sync toggle remain shown but cannot be
        // clicked.
        this.external.setActive(available);
        sync.setActive(available);
        // Internal-search options are hidden while external search is in effect, and clearExternal
        // takes remember's slot.
        remember.setVisible(!external);
        autoFocus.setVisible(!external);
        sync.setVisible(!external);
        clearExternal.setVisible(external);
    }

    private static void selected(UIElement element, boolean value) {
        if (value) {
            element.addClass("selected");
        } else {
            element.removeClass("selected");
        }
    }
}
