/*
 * Builds the magnet part of a terminal screen: pick-block, craft-if-missing, restock, attract and
 * insert toggles plus a filters gear in the settings element, and two filter grids with five
 * action buttons in the filters element. Each left click becomes a named request with a
 * CompoundTag payload, sent through the supplied consumer. The only state kept here is the cached
 * mode, so attract and insert clicks can flip one half while keeping the other. refresh restyles
 * every control from a settings tag and should run whenever new state arrives.
 */
package com.cyledex.data_energistics.client.gui.terminal.magnet;

import com.cyledex.data_energistics.client.gui.terminal.TerminalActionButton;
import com.cyledex.data_energistics.client.gui.terminal.TerminalUiLayout;
import com.cyledex.data_energistics.client.gui.terminal.text.TerminalTooltipLines;
import com.cyledex.data_energistics.common.terminal.player.magnet.TerminalMagnetSettings;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;

import java.util.function.BiConsumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class TerminalMagnetUi {
    private final BiConsumer<String, CompoundTag> request;
    private final TerminalActionButton attract, insert, restock, pickBlock, craftIfMissing;
    private final Button pickupMode, insertMode, copyDown, swap, copyUp;
    /**
     * Starts as OFF until the first refresh, so clicking attract before then calls
     * changeMode(true, false) and sends INVENTORY.
     */
    private TerminalMagnetSettings.Mode mode = TerminalMagnetSettings.Mode.OFF;

    public TerminalMagnetUi(UIElement settings, UIElement filters, BiConsumer<String, CompoundTag> request, Runnable openFilters) {
        this.request = request;
        pickBlock = TerminalUiLayout.toggle("pick_block", text("magnet_pick_block"), 10, 25, 180);
        craftIfMissing = TerminalUiLayout.toggle("craft_if_missing", text("magnet_craft_if_missing"), 10, 41, 180);
        restock = TerminalUiLayout.toggle("restock", text("magnet_restock"), 10, 57, 180);
        attract = TerminalUiLayout.toggle("attract", text("magnet_attract"), 10, 83, 180);
        insert = TerminalUiLayout.toggle("pickup_to_me", text("magnet_insert"), 10, 98, 180);
        var heading = TerminalUiLayout.at(new Label(), 8, 73, 160, 10);
        heading.addClass("terminal-popup-heading");
        heading.textStyle(style -> style.adaptiveWidth(false).adaptiveHeight(false));
        heading.setText(text("magnet_settings"));
        heading.setAllowHitTest(false);
        var gear = TerminalUiLayout.icon("filters", "terminal-small", "icon-settings", 176, 70, 14, 14);
        gear.style(style -> style.tooltips(TerminalTooltipLines.split(text("filters"))));
        gear.setOnClick(event -> { if (event.button == 0) openFilters.run(); });
        settings.addChildren(pickBlock, craftIfMissing, restock, heading, attract, insert, gear);
        pickBlock.setOnClick(event -> { if (event.button == 0) request.accept("magnet_pick_block", new CompoundTag()); });
        craftIfMissing.setOnClick(event -> { if (event.button == 0) request.accept("magnet_craft_if_missing", new CompoundTag()); });
        restock.setOnClick(event -> { if (event.button == 0) request.accept("magnet_restock", new CompoundTag()); });
        // Each toggle flips only its own half of the cached mode; for example, with attract on and
        // insert off, clicking insert calls changeMode(true, true), which yields NETWORK.
        attract.setOnClick(event -> { if (event.button == 0) changeMode(!mode.attract(), mode.insert()); });
        insert.setOnClick(event -> { if (event.button == 0) changeMode(mode.attract(), !mode.insert()); });
        // The pickup grid spans y 20 to 78 and the insert grid starts at 101, leaving room for the
        // action row at y 80, which is 17 high.
        filters.addChildren(grid("pickup", 20), grid("insert", 101));
        pickupMode = action(filters, "pickup_whitelist", "icon-filter-list", 45);
        copyDown = action(filters, "filter_copy_down", "icon-filter-copy-down", 63);
        swap = action(filters, "filter_swap", "icon-filter-swap", 81);
        copyUp = action(filters, "filter_copy_up", "icon-filter-copy-up", 99);
        insertMode = action(filters, "insert_whitelist", "icon-filter-list", 117);
    }
    private static UIElement grid(String id, int top) {
        // The inner cell area is inset by 2 and 1 pixels and carries the grid's id, so its
        // children can be found by that id.
        var frame = TerminalUiLayout.at(new UIElement(), 5, top, 166, 58);
        frame.addClass("terminal-filter-frame");
        var cells = TerminalUiLayout.at(new UIElement(), 2, 1, 162, 54);
        cells.setId(id);
        frame.addChild(cells);
        return frame;
    }
    private Button action(UIElement root, String id, String glyph, int left) {
        // The id serves as the request name and the tooltip key; lefts step by 18 with width 16,
        // leaving 2-pixel gaps.
        var button = TerminalUiLayout.icon(id, "terminal-filter-action", glyph, left, 80, 16, 17);
        button.style(style -> style.tooltips(TerminalTooltipLines.split(text(id))));
        button.setOnClick(event -> { if (event.button == 0) request.accept(id, new CompoundTag()); });
        root.addChild(button);
        return button;
    }
    // Maps the attract/insert toggle pair onto a single magnet mode and sends it to the server.
    private void changeMode(boolean attract, boolean inserting) {
        // Both on gives NETWORK, attract only gives INVENTORY, insert only gives PICKUP_NETWORK,
        // and neither gives OFF.
        var next = attract ? inserting ? TerminalMagnetSettings.Mode.NETWORK : TerminalMagnetSettings.Mode.INVENTORY : inserting ? TerminalMagnetSettings.Mode.PICKUP_NETWORK : TerminalMagnetSettings.Mode.OFF;
        // The cache and highlights update before any reply, so the buttons react at once; a later
        // refresh overwrites them with the tag's values.
        mode = next;
        selected(this.attract, attract);
        selected(insert, inserting);
        var data = new CompoundTag();
        data.putString("value", next.name());
        request.accept("magnet_mode", data);
    }
    public void refresh(CompoundTag settings, boolean unlocked) {
        // valueOf throws IllegalArgumentException unless the stored string exactly matches a Mode
        // constant name.
        mode = TerminalMagnetSettings.Mode.valueOf(settings.getString("mode"));
        selected(attract, mode.attract());
        selected(insert, mode.insert());
        selected(restock, settings.getBoolean("restock"));
        selected(pickBlock, settings.getBoolean("pick_block"));
        selected(craftIfMissing, settings.getBoolean("craft_if_missing"));
        // unlocked gates only the mode toggles and the filter actions; restock, pick block and the
        // gear stay clickable.
        for (var button : new Button[]{attract, insert, pickupMode, insertMode, copyDown, swap, copyUp}) button.setActive(unlocked);
        // Craft-if-missing is enabled only while pick block is on, independent of unlocked.
        craftIfMissing.setActive(settings.getBoolean("pick_block"));
        filterMode(pickupMode, "pickup", settings.getBoolean("pickup_whitelist"));
        filterMode(insertMode, "insert", settings.getBoolean("insert_whitelist"));
    }
    private static void filterMode(Button button, String target, boolean whitelist) {
        selected(button, whitelist);
        // The tooltip key follows the list type; for example, target pickup with whitelist false
        // resolves to gui.data_energistics.player_terminal.pickup_blacklist.
        button.style(style -> style.tooltips(TerminalTooltipLines.split(text(target + (whitelist ? "_whitelist" : "_blacklist")))));
    }
    private static void selected(UIElement element, boolean value) {
        // The selected style class is the only on/off indicator these buttons get.
        if (value) element.addClass("selected");
        else element.removeClass("selected");
    }
    /**
     * All keys share the player_terminal prefix, so text("filters") becomes
     * gui.data_energistics.player_terminal.filters.
     */
    private static Component text(String key) { return Component.translatable("gui.data_energistics.player_terminal." + key); }
}
