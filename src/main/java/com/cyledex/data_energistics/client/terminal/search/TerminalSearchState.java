/*
 * Binds a terminal's search TextField to AE2's search settings and an optional external item-list
 * mod, exposing the effective text through query(). Text can arrive from typing, from the external
 * mod during tick, or from the remembered search on first open; these paths feed update, which
 * runs the changed callback only when the text differs. When external search is in use the field
 * is hidden and the external text drives the query.
 */
package com.cyledex.data_energistics.client.terminal.search;

import appeng.core.AEConfig;
import appeng.integration.abstraction.ItemListMod;

import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class TerminalSearchState {
    /**
     * Static so the last search outlives each terminal instance; written by remember and read on
     * first open.
     */
    private static String rememberedSearch = "";

    private final TextField field;
    private final Runnable changed;
    private String query = "";
    /**
     * Guards the one-time setup in open and keeps remember from saving a field that was never
     * opened.
     */
    private boolean opened;

    public TerminalSearchState(TextField field, Runnable changed) {
        this.field = field;
        this.changed = changed;
        field.setTextResponder(this::edited);
    }

    public void open(boolean visible) {
        if (!visible) {
            return;
        }

        if (!opened) {
            opened = true;
            if (AEConfig.instance().isRememberLastSearch()) {
                field.setText(rememberedSearch, false);
                field.setCursor(rememberedSearch.length());
                // Selecting the restored text lets typing replace it at once.
                field.setSelection(0, rememberedSearch.length());
            }
            if (external() && AEConfig.instance().isClearExternalSearchOnOpen()) {
                ItemListMod.setSearchText("");
            }
        }
        tick();
        focusOnOpen();
    }

    private void focusOnOpen() {
        if (external() || !AEConfig.instance().isAutoFocusSearch()) {
            return;
        }
        field.focus();
    }

    public String query() {
        return query;
    }

    public void tick() {
        var external = external();
        // Visibility changes only when it disagrees with the mode, and the field loses focus
        // before being hidden.
        if (field.isVisible() == external) {
            if (external) {
                field.blur();
            }
            field.setVisible(!external);
        }

        if (external) {
            update(ItemListMod.getSearchText());
            return;
        }

        if (ItemListMod.isEnabled() && AEConfig.instance().isSyncWithExternalSearch()) {
            // Sync direction follows focus: the focused field pushes its text out, otherwise text
            // being edited in the external mod is pulled in.
            if (field.isFocused()) {
                if (!field.getValue().equals(ItemListMod.getSearchText())) {
                    ItemListMod.setSearchText(field.getValue());
                }
            } else if (ItemListMod.hasSearchFocus()) {
                var text = ItemListMod.getSearchText();
                if (!field.getValue().equals(text)) {
                    field.setText(text, false);
                }
            }
        }

        update(field.getValue());
    }

    public void remember() {
        if (opened) {
            rememberedSearch = field.getValue();
        }
    }

    /**
     * Typing is ignored while external search supplies the query.
     */
    private void edited(String text) {
        if (external()) {
            return;
        }

        if (ItemListMod.isEnabled() && AEConfig.instance().isSyncWithExternalSearch()) {
            ItemListMod.setSearchText(text);
        }
        update(text);
    }

    private void update(String text) {
        // Skipping equal text keeps the callback from firing on every tick.
        if (query.equals(text)) {
            return;
        }

        query = text;
        changed.run();
    }

    private static boolean external() {
        return ItemListMod.isEnabled() && AEConfig.instance().isUseExternalSearch();
    }
}
