/*
 * Builds and drives a resizable popup listing synchronized pattern providers, with the current
 * encoded pattern, a search field and a status line. apply takes server state and only sets
 * pending flags. tick later runs rebuild, which filters and orders providers into flat rows (a
 * header per provider plus its leaves when expanded), and rebuildViewport, which creates buttons
 * only for rows inside the scrolled window. Clicks select a row, toggle expansion or upload, while
 * providerShortcut handles rename and open gestures for the row under the pointer.
 */
package com.cyledex.data_energistics.client.gui.patternencoding.upload;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.client.gui.terminal.TerminalActionButton;
import com.cyledex.data_energistics.client.gui.terminal.TerminalResourceCell;
import com.cyledex.data_energistics.client.gui.terminal.TerminalUiLayout;
import com.cyledex.data_energistics.client.gui.terminal.text.TerminalSearchField;
import com.cyledex.data_energistics.client.gui.terminal.text.TerminalTooltipLines;
import com.cyledex.data_energistics.common.crafting.pattern.EncodedPatternRecipeReference;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu.SyncedPatternProvider;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu.SyncedPatternProviderLeaf;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu.SyncedPatternProviderList;
import com.cyledex.data_energistics.integration.viewer.xei.transfer.PatternProviderRecipeTypeNames;
import com.cyledex.data_energistics.util.input.SyncedKeyMappings;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Scroller;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/// Stateful UI for choosing one synchronized pattern-provider endpoint.
/// The menu list is compact by providers; expanding one row reveals its linked leaves.
@NullMarked
public final class PatternUploadUi {
    /**
     * Pixel height of every row; the scroll range, first visible row and each row's top are all
     * derived from it.
     */
    private static final int ROW_HEIGHT = 20;
    public static final int MIN_WIDTH = 104;
    public static final int MIN_HEIGHT = 140;

    private final UIElement root;
    private final UIElement list = new UIElement();
    private final UIElement frame = new UIElement();
    private final Button resize = TerminalUiLayout.icon("resize", "terminal-resize", "icon-resize", 0, 0, 4, 4);
    private final PatternUploadActions actions;
    private final UIElement viewport = new UIElement();
    private final Scroller.Vertical scrollbar = TerminalUiLayout.verticalScrollbar(new Scroller.Vertical());
    private final TextField search = new TerminalSearchField();
    private final TerminalResourceCell encoded = new TerminalResourceCell();
    private final Label status = new Label();
    /**
     * Flat display order made by rebuild: a leafIndex of -1 is a provider header, any other value
     * indexes that provider's leaves.
     */
    private final ObjectList<ProviderRow> rows = new ObjectArrayList<>();
    /**
     * One entry per button now in the viewport, refilled with it, so providerShortcut only ever
     * matches visible rows.
     */
    private final ObjectList<ProviderShortcut> shortcuts = new ObjectArrayList<>();
    private SyncedPatternProviderList providers = SyncedPatternProviderList.EMPTY;
    private PatternProviderSearchContext searchContext = PatternProviderSearchContext.resolve(null);
    @Nullable private GenericStack pattern;
    /**
     * Name field whose rename providerShortcut started; reset to null whenever the viewport is
     * rebuilt because its button is thrown away then.
     */
    @Nullable private PatternProviderNameField editing;
    /**
     * Id of the single provider whose leaves are listed; 0 means none, which right-clicking the
     * expanded header restores.
     */
    private long expandedGroup;
    /// Last row the pointer actually selected. It is independent of keyboard focus.
    private long selectedGroup;
    /**
     * 0 selects the provider header itself, matching the leafId that header rows pass to row().
     */
    private long selectedLeaf;
    private boolean connected;
    /**
     * rebuildPending recomputes rows and the scroll range, while viewportPending below only
     * re-creates the visible buttons.
     */
    private boolean rebuildPending;
    private boolean viewportPending;
    private int width;
    private int height;
    /**
     * Both derived in resize: rows are 24 pixels narrower than the popup and the list is 50 pixels
     * shorter.
     */
    private int rowWidth;
    private int listHeight;

    /// Builds the popup controls inside the prepared root element.
    public PatternUploadUi(UIElement root, PatternUploadActions actions) {
        this.root = root;
        this.actions = actions;
        root.addClass("terminal-upload-popup");
        search.addClass("terminal-field");
        search.addClass("terminal-search-field");
        search.setText("", false);
        search.textFieldStyle(style -> style.placeholder(TerminalSearchField.placeholder(text("search"))));
        // Typing only flags a rebuild; filtering happens on the next tick.
        search.setTextResponder(value -> rebuildPending = true);
        search.addEventListener("mouseDown", event -> {
            // A right click clears the query and keeps the field focused.
            if (event.button == 1) {
                search.setText("");
                search.focus();
                event.stopPropagation();
            }
        });

        var rail = TerminalUiLayout.scrollbarRail("upload_rail");
        rail.layout(style -> style.top(-1).bottom(-1));
        scrollbar.scrollContainer.addChildAt(rail, 0);
        // Scrolling keeps the row list and only needs the visible buttons re-created.
        scrollbar.setOnValueChanged(value -> viewportPending = true);
        list.addClass("terminal-upload-list");
        frame.addClass("terminal-upload-frame");
        frame.setAllowHitTest(false);
        viewport.setOverflowVisible(false);
        list.addChildren(frame, viewport, scrollbar);
        list.addEventListener("mouseWheel", event -> {
            // Any open rename is cancelled first, because the viewport rebuild that scrolling
            // triggers would discard its field.
            cancelEditing();
            scrollbar.scrollByWheel(event.deltaY);
            event.stopPropagation();
        });

        status.addClass("terminal-label");
        status.setText(text("message.offline"));
        status.textStyle(style -> style.adaptiveWidth(false).adaptiveHeight(false));
        status.setAllowHitTest(false);
        encoded.encodedPattern();
        encoded.addClass("terminal-upload-pattern");
        encoded.setAllowHitTest(false);
        resize.style(style -> style.tooltips(text("resize")));
        root.addChildren(
            TerminalUiLayout.at(encoded, 5, 19, 18, 18),
            search,
            status,
            list,
            resize
        );
        // width and height start at 0, so this first call always passes the equality check in
        // resize and lays everything out.
        resize(MIN_WIDTH, MIN_HEIGHT);
    }

    /// Rearranges the joined popup controls for a user resized root.
    public void resize(int width, int height) {
        // Identical sizes return early so redundant calls don't cancel a rename.
        if (this.width == width && this.height == height) return;
        cancelEditing();
        this.width = width;
        this.height = height;
        rowWidth = width - 24;
        listHeight = height - 50;
        root.layout(style -> style.width(width).height(height));
        // Below 160 pixels the status label is hidden and the title gets its space: at 104 wide
        // the title is 73 pixels, at 200 wide it is 110.
        boolean showLabel = width >= 160;
        TerminalUiLayout.at(TerminalUiLayout.require(root, "popup_title", Label.class), 7, 5, width - (showLabel ? 90 : 31), 10);
        TerminalUiLayout.at(TerminalUiLayout.require(root, "close", UIElement.class), width - 17, 3, 14, 14);
        status.setDisplay(showLabel);
        TerminalUiLayout.searchFieldAt(search, 28, 22, rowWidth - 23, 14);
        TerminalUiLayout.at(status, width - 78, 1, 56, 18);
        TerminalUiLayout.at(list, 5, 42, rowWidth + 14, listHeight);
        TerminalUiLayout.at(frame, -1, -2, rowWidth + 2, listHeight + 4);
        TerminalUiLayout.at(viewport, 0, 0, rowWidth, listHeight);
        TerminalUiLayout.at(scrollbar, rowWidth + 6, -2, 6, listHeight + 4);
        TerminalUiLayout.at(resize, width - 6, height - 6, 4, 4);
        updateScrollRange();
        rebuildViewport();
    }

    /**
     * Clamps the current size into [minimum, available], and the minimum wins when less space is
     * available. Example: width 300 with 200 available becomes 200, with 80 available becomes 104.
     */
    public void fit(int availableWidth, int availableHeight) {
        resize(Math.clamp(width, MIN_WIDTH, Math.max(MIN_WIDTH, availableWidth)), Math.clamp(height, MIN_HEIGHT, Math.max(MIN_HEIGHT, availableHeight)));
    }

    public int width() { return width; }
    public int height() { return height; }

    /// Applies server-resolved state without rebuilding rows on every synchronized tick.
    public void apply(SyncedPatternProviderList providers, @Nullable GenericStack pattern, boolean connected) {
        // The pattern cell and status text change only when the pattern or the connection state
        // changes.
        if (!Objects.equals(this.pattern, pattern) || this.connected != connected) {
            this.pattern = pattern;
            encoded.entry(pattern, false);
            // Offline takes priority, then an empty pattern, otherwise the upload hint.
            status.setText(text(!connected ? "message.offline" : pattern == null ? "upload_empty" : "upload_hint"));
        }

        // Only item patterns yield a recipe reference; any other pattern, or none, resolves the
        // search context from null.
        var reference = pattern != null && pattern.what() instanceof AEItemKey itemKey
            ? EncodedPatternRecipeReference.get(itemKey.getReadOnlyStack()) : null;
        var contextChanged = !searchContext.current(reference);
        if (contextChanged) searchContext = PatternProviderSearchContext.resolve(reference);
        // The same list instance is skipped at once; a new instance triggers a rebuild only if its
        // provider entries or ranking context differ.
        var rowsChanged = this.providers != providers &&
            (!this.providers.providers().equals(providers.providers()) ||
                !Objects.equals(this.providers.rankingContext(), providers.rankingContext()));
        var changed = rowsChanged || this.connected != connected || contextChanged;
        this.providers = providers;
        this.connected = connected;
        if (changed) rebuildPending = true;
    }

    /// Processes pending rebuilds unless a rename is in progress.
    public void tick() {
        // Nothing rebuilds while a rename field is focused, since rebuildViewport would drop the
        // field mid-edit; the flags stay set until it blurs.
        if (editing != null && editing.isFocused()) return;
        if (rebuildPending) rebuild();
        if (viewportPending) rebuildViewport();
    }

    /// Blurs the active rename editor without committing it.
    public boolean cancelEditing() {
        // Returns true only when a focused editor was blurred, and that blur restores its saved
        // name without calling commit.
        if (editing == null || !editing.isFocused()) return false;
        editing.blur();
        return true;
    }

    private void rebuild() {
        rebuildPending = false;
        rows.clear();
        // Filtering and ordering get the search text, the resolved context, an item-name lookup by
        // id and a recipe-type name resolver.
        var ordered = PatternProviderDisplayOrder.order(
            providers, search.getValue(), searchContext,
            id -> BuiltInRegistries.ITEM.get(id).getDescription().getString(),
            PatternProviderRecipeTypeNames::resolve);
        // Each provider contributes a header row, and only the expanded provider adds one row per
        // leaf.
        for (var group : ordered) {
            rows.add(new ProviderRow(group, -1));
            if (expandedGroup == group.id()) {
                for (int index = 0; index < group.leaves().size(); index++) rows.add(new ProviderRow(group, index));
            }
        }
        // The row count may have changed, so the range is recomputed, which also schedules the
        // viewport.
        updateScrollRange();
    }

    private void updateScrollRange() {
        // Range is the overflow in pixels: 10 rows make 200, so a 90-pixel list gets 110; if
        // everything fits it is 0.
        var range = Math.max(0, rows.size() * ROW_HEIGHT - listHeight);
        scrollbar.setRange(0, range);
        // Keeps the position inside a range that may have just shrunk.
        scrollbar.setValue(Math.min(scrollbar.getValue().floatValue(), range));
        // The delta is a fraction of the range so one wheel step moves one row, 20/110 in the
        // example above; range 0 uses 1 to avoid dividing by zero.
        scrollbar.scrollerStyle(style -> style.scrollDelta(range == 0 ? 1 : (float) ROW_HEIGHT / range));
        scrollbar.setActive(range > 0);
        if (range == 0) scrollbar.addClass("inactive-scroll");
        else scrollbar.removeClass("inactive-scroll");
        viewportPending = true;
    }

    private void rebuildViewport() {
        viewportPending = false;
        shortcuts.clear();
        // The old buttons and their name fields are removed next, so a stored editor would be
        // stale.
        editing = null;
        viewport.clearAllChildren();
        var scroll = Math.round(scrollbar.getValue().floatValue());
        // Only overlapping rows get buttons. At scroll 45 the first row is 2 with top -5, and a
        // 90-pixel list needs ceil(90/20)+1 = 6 rows because partial rows can show at both ends.
        var first = scroll / ROW_HEIGHT;
        var visibleCount = (listHeight + ROW_HEIGHT - 1) / ROW_HEIGHT + 1;
        for (int index = first; index < Math.min(rows.size(), first + visibleCount); index++) {
            var entry = rows.get(index);
            var group = entry.group();
            var top = index * ROW_HEIGHT - scroll;
            // Header rows pass leafId 0, have no detail line, and count as openable if any of
            // their leaves is.
            if (entry.leafIndex() < 0) {
                row(group, 0, group.displayName(), group.iconItemId(), group.usedPatternSlotCount(), group.patternSlotCount(),
                    group.renameable(), group.leaves().stream().anyMatch(SyncedPatternProviderLeaf::openable), null, top);
            } else {
                var leaf = group.leaves().get(entry.leafIndex());
                var location = leaf.location();
                // The tooltip detail exists only when the leaf has a block position.
                var detail = location.blockPos() == null ? null
                    : Component.literal(location.dimensionId() + " " + location.blockPos().toShortString());
                row(group, leaf.id(), leaf.displayName(), leaf.iconItemId(), leaf.usedPatternSlotCount(), leaf.patternSlotCount(),
                    leaf.renameable(), leaf.openable(), detail, top);
            }
        }
    }

    private void row(SyncedPatternProvider group, long leafId, Component name, ResourceLocation iconId, int used, int capacity,
                     boolean renameable, boolean openable, @Nullable Component detail, int top) {
        var button = new TerminalActionButton();
        button.addClass("terminal-upload-button");
        button.addClass("terminal-upload-row");
        // Highlights the row matching the last pointer selection, surviving viewport rebuilds.
        if (selectedGroup == group.id() && selectedLeaf == leafId) button.addClass("selected");
        button.noText();
        TerminalUiLayout.at(button, 0, top, rowWidth, ROW_HEIGHT);
        var icon = new TerminalResourceCell();
        icon.addClass("embedded-cell");
        var stack = BuiltInRegistries.ITEM.get(iconId).getDefaultInstance();
        // An empty default stack for the icon id leaves the cell blank instead of showing an empty
        // stack.
        icon.entry(stack.isEmpty() ? null : new GenericStack(AEItemKey.of(stack), 1), false);
        icon.setAllowHitTest(false);
        // Commits are addressed by group id and leaf id, with 0 meaning the provider itself.
        var nameField = new PatternProviderNameField(name.getString(), renameable, value -> actions.rename(group.id(), leafId, value));
        shortcuts.add(new ProviderShortcut(button, nameField, group.id(), leafId, openable));
        var count = new Label();
        count.addClass("terminal-label");
        count.addClass("terminal-upload-count");
        // Long arithmetic compares percentages without division: under 70% is available, under 90%
        // warning, else critical. Example: 7/10 gives 700 vs 700, not below, so warning; capacity
        // 0 is always critical.
        count.addClass(used * 100L < capacity * 70L ? "capacity-available"
            : used * 100L < capacity * 90L ? "capacity-warning" : "capacity-critical");
        var countText = used + "/" + capacity;
        count.setText(Component.literal(countText));
        count.textStyle(style -> style.adaptiveWidth(false).adaptiveHeight(false));
        count.setAllowHitTest(false);
        // Rows with leafId 0, which all header rows use, sit at 2; other rows are indented to 9.
        int iconLeft = leafId == 0 ? 2 : 9;
        int nameLeft = iconLeft + 21;
        var font = net.minecraft.client.Minecraft.getInstance().font;
        // Converts the font's text width to a 7-pixel line height, rounded up, capped so the name
        // field keeps at least one pixel of width.
        int countWidth = Math.min(rowWidth - nameLeft - 8, (int) Math.ceil(font.width(countText) * 7.0F / font.lineHeight));
        int countLeft = rowWidth - countWidth - 4;
        button.addChildren(
            TerminalUiLayout.at(icon, iconLeft, 1, 18, 18),
            TerminalUiLayout.at(nameField, nameLeft, 3, countLeft - nameLeft - 3, 14),
            TerminalUiLayout.at(count, countLeft, 1, countWidth, 18)
        );

        java.util.List<Component> tooltip = new ObjectArrayList<>();
        tooltip.add(name);
        if (detail != null) tooltip.add(detail);
        tooltip.add(Component.translatable(
            "gui.data_energistics.player_terminal.upload_row_gestures",
            SyncedKeyMappings.PROVIDER_RENAME.getTranslatedKeyMessage(),
            SyncedKeyMappings.PROVIDER.getTranslatedKeyMessage()));
        if (!openable) {
            tooltip.add(Component.translatable("screen.data_energistics.pattern_writer_preview.leaf_open_unavailable"));
        }
        button.style(style -> style.tooltips(
            TerminalTooltipLines.split(tooltip).toArray(Component[]::new)));
        // Every click updates the selection; right click toggles expansion and left click uploads
        // only while connected.
        button.setOnClick(event -> {
            selectedGroup = group.id();
            selectedLeaf = leafId;
            viewportPending = true;
            if (event.button == 1) {
                // Expanding one provider collapses any other, as only one id is stored.
                expandedGroup = expandedGroup == group.id() ? 0L : group.id();
                rebuildPending = true;
            } else if (event.button == 0 && connected) {
                actions.upload(group.id(), leafId);
            }
        });
        viewport.addChild(button);
    }

    private record ProviderRow(SyncedPatternProvider group, int leafIndex) {}

    /// Starts a rename or opens the provider for the row under the pointer.
    public boolean providerShortcut(double mouseX, double mouseY, boolean renameRequested) {
        // Not handled while offline, hidden, typing a search, already renaming, or with the
        // pointer outside the list viewport.
        if (!connected || !root.isVisible() || search.isFocused() || (editing != null && editing.isFocused()) ||
            !viewport.isIntersectWithPoint(mouseX, mouseY)) return false;
        for (var row : shortcuts) {
            if (!row.button.isIntersectWithPoint(mouseX, mouseY)) continue;
            if (renameRequested) {
                // A rename must hit the name field itself, and beginEditing refuses non-renameable
                // rows; either failure leaves the gesture unconsumed.
                if (!row.field.isIntersectWithPoint(mouseX, mouseY) || !row.field.beginEditing()) return false;
                editing = row.field;
            } else {
                // Headers open only when some leaf is openable, as computed in rebuildViewport.
                if (!row.openable) return false;
                actions.open(row.group, row.leaf);
            }
            return true;
        }
        return false;
    }

    private record ProviderShortcut(UIElement button, PatternProviderNameField field, long group, long leaf, boolean openable) {}

    /**
     * All popup texts share the player terminal translation prefix.
     */
    private static Component text(String key) {
        return Component.translatable("gui.data_energistics.player_terminal." + key);
    }
}
