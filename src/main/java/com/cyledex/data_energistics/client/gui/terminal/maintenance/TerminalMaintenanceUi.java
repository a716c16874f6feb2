/*
 * Builds and drives a maintenance list inside a terminal popup, made of a search field, a clipped
 * viewport of rows, a trailing add row and a custom scrollbar. State arrives as a CompoundTag
 * through refresh. Rows are rebuilt only when the entry count changes; in every case each entry's
 * resource, status, thresholds, enabled flag and delete selection are then copied into its row and
 * the search filter is reapplied. User actions never change local state directly: they are packed
 * into tags and handed to the request callback under names such as "maintenance_value", "ghost" or
 * "maintenance_delete", and the next refresh shows the outcome. Amounts are parsed and shown
 * relative to the key's amount per unit.
 */
package com.cyledex.data_energistics.client.gui.terminal.maintenance;

import appeng.api.stacks.AEKey;
import appeng.helpers.InventoryAction;

import com.cyledex.data_energistics.client.gui.terminal.TerminalActionButton;
import com.cyledex.data_energistics.client.gui.terminal.TerminalUiLayout;
import com.cyledex.data_energistics.client.gui.terminal.text.TerminalSearchField;
import com.cyledex.data_energistics.client.gui.terminal.text.TerminalTooltipLines;
import com.cyledex.data_energistics.integration.ae.ae2.gui.resource.AeKeyGhostSlot;
import com.cyledex.data_energistics.util.AmountMath;
import com.cyledex.data_energistics.util.amount.AmountExpressionParser;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Scroller;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.event.HoverTooltips;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.style.PropertyRegistry;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Locale;
import java.util.OptionalLong;
import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

@NullMarked
public final class TerminalMaintenanceUi {

    /**
     * Row pitch in pixels, used both to stack rows and as the scroll step for the wheel and the
     * scrollbar.
     */
    private static final int ROW_HEIGHT = 19;
    private static final int VIEW_TOP = 22;
    /**
     * Viewport height; content taller than this becomes scrollable by the difference.
     */
    private static final int VIEW_HEIGHT = 176;
    private static final int VIEW_WIDTH = 180;
    private static final int FRAME_HEIGHT = 180;
    private static final int AMOUNT_WIDTH = 36;
    private static final int AMOUNT_STEP = 39;
    /**
     * Public so the caller can size the popup to fit the frame, search field and scrollbar laid
     * out below.
     */
    public static final int WIDTH = 206;

    private final UIElement content = new UIElement();
    private final UIElement frame = new UIElement();
    private final UIElement viewport = new UIElement();
    private final UIElement addRow = new UIElement();
    private final Scroller.Vertical scrollbar = TerminalUiLayout.verticalScrollbar(new Scroller.Vertical());
    private final TextField search = new TerminalSearchField();
    private final Button addButton = TerminalUiLayout.icon(
            "maintenance_add", "terminal-maintenance-add", "icon-maintenance-add", 0, 0, 180, 18
    );
    private final HolderLookup.Provider registries;
    /**
     * Receives an action name plus its payload tag; this is the only path by which the UI asks for
     * data to change.
     */
    private final BiConsumer<String, CompoundTag> request;
    /**
     * One Row per entry, in entry order, so a row's position in this list equals the entry index
     * it reports.
     */
    private final ObjectList<Row> rows = new ObjectArrayList<>();
    /**
     * Rows that match the current search, in the same order; rebuilt by every applyFilter call and
     * exposed through resourceCells.
     */
    private final ObjectList<Row> visibleRows = new ObjectArrayList<>();
    /**
     * Copy of the last applied snapshot, compared in refresh to skip redundant work.
     */
    private CompoundTag previous = new CompoundTag();
    /**
     * Index of the row whose delete button is armed; -1 marks no row.
     */
    private int selectedDelete = -1;
    /**
     * Pixels the content can move upward, recomputed by applyFilter; zero means everything fits
     * and scrolling is disabled.
     */
    private int maximumScroll;

    public TerminalMaintenanceUi(
            UIElement root,
            HolderLookup.Provider registries,
            BiConsumer<String, CompoundTag> request
    ) {
        this.registries = registries;
        this.request = request;

        frame.addClass("terminal-maintenance-frame");
        frame.setAllowHitTest(false);

        // 缩短弹窗标题宽度，为搜索框留出空间。
        TerminalUiLayout.require(root, "popup_title", Label.class).layout(l -> l.width(44.0F));

        viewport.setOverflowVisible(false);
        viewport.addChild(content);

        search.addClass("terminal-field").addClass("terminal-search-field");
        search.setText("", false);
        search.textFieldStyle(style -> style.placeholder(TerminalSearchField.placeholder(text("search"))));
        search.setTextResponder(value -> applyFilter(true));
        // A right click (button 1) empties the query and refocuses the field; stopping propagation
        // keeps the click from reaching elements beneath.
        search.addEventListener("mouseDown", event -> {
            if (event.button == 1) {
                search.setText("");
                search.focus();
                event.stopPropagation();
            }
        });
        // Each wheel notch moves one row: the normalized step is ROW_HEIGHT / maximumScroll, e.g.
        // 12 visible rows give a maximum of 71, so one notch is 19/71 ≈ 0.27. Positive deltaY
        // scrolls toward the top, and the event is consumed even when nothing can scroll.
        viewport.addEventListener("mouseWheel", event -> {
            if (maximumScroll > 0) {
                scrollbar.setNormalizedValue(scrollbar.getNormalizedValue() +
                        (event.deltaY > 0.0F ? -1.0F : 1.0F) * ROW_HEIGHT / maximumScroll);
            }
            event.stopPropagation();
        });
        scrollbar.addClass("terminal-maintenance-scroll");
        scrollbar.setRange(0.0F, 1.0F);
        // 滚动块贴左，并在底层插入自定义滚槽。
        scrollbar.scrollBar.layout(l -> l.left(0.0F));
        UIElement rail = TerminalUiLayout.scrollbarRail("maintenance_rail");
        rail.layout(l -> l.top(-1.0F).bottom(-1.0F));
        scrollbar.scrollContainer.addChildAt(rail, 0);
        // Maps the 0..1 scroll value to a content offset, e.g. value 0.5 with maximumScroll 33
        // puts the content top at -Math.round(16.5) = -17.
        scrollbar.setOnValueChanged(value -> content.layout(l -> l.top(-Math.round(value * maximumScroll))));

        addRow.addClass("terminal-maintenance-row").addClass("terminal-maintenance-add-row");
        TerminalUiLayout.at(addButton, 0, 0, VIEW_WIDTH, 18);
        TerminalUiLayout.at(addRow, 0, 0, VIEW_WIDTH, ROW_HEIGHT);
        addRow.addChild(addButton);
        // Until the first rebuild the content holds only the add row, one row tall.
        TerminalUiLayout.at(content, 0, 0, VIEW_WIDTH, ROW_HEIGHT);
        content.addChild(addRow);
        addButton.style(style -> style.tooltips(TerminalTooltipLines.split(text("maintenance_add"))));
        // Only a left click sends the add request, with an empty payload.
        addButton.setOnClick(event -> {
            if (event.button == 0) request.accept("maintenance_add", new CompoundTag());
        });

        TerminalUiLayout.at(frame, 5, 20, 182, FRAME_HEIGHT);
        TerminalUiLayout.searchFieldAt(search, 56, 4, 127, 14);
        TerminalUiLayout.at(viewport, 6, VIEW_TOP, VIEW_WIDTH, VIEW_HEIGHT);
        TerminalUiLayout.at(scrollbar, 191, 20, 10, 180);
        root.addChildren(frame, search, viewport, scrollbar);
    }

    /**
     * Applies a snapshot whose "entries" list holds one compound per row; selectedDelete is the
     * armed row or -1.
     */
    public void refresh(CompoundTag data, int selectedDelete) {
        ListTag entries = data.getList("entries", ListTag.TAG_COMPOUND);
        // 模型与删除选中态均未变化时跳过刷新。
        if (previous.equals(data) && this.selectedDelete == selectedDelete) return;
        // The copy keeps the comparison baseline independent of the caller's tag instance.
        previous = data.copy();
        this.selectedDelete = selectedDelete;
        // Rows are recreated only when the count differs; otherwise existing rows, including any
        // field being edited, are updated in place.
        if (rows.size() != entries.size()) {
            rebuild(entries.size());
        }
        for (int index = 0; index < rows.size(); index++) {
            CompoundTag value = entries.getCompound(index);
            Row row = rows.get(index);
            // An entry without a compound "resource" gets a null key, which is parsed with unit 1
            // and never matches a non-empty search.
            AEKey key = value.contains("resource", Tag.TAG_COMPOUND) ?
                    AEKey.fromTagGeneric(registries, value.getCompound("resource")) : null;
            row.key = key;
            row.resource.setKey(key, false);
            // 维护列表中的资源槽始终保持可交互。
            row.resource.setActive(true);
            // A missing or unknown status falls back to "free", so statusColor never receives a
            // value it would reject.
            String status = STATUS_IDS.contains(value.getString("status")) ? value.getString("status") : "free";
            // All six status classes are removed first so exactly one status class remains on the
            // element.
            row.status.removeClass("status-free").removeClass("status-idle").removeClass("status-lacking")
                    .removeClass("status-no_cpu").removeClass("status-synthesizing").removeClass("status-exporting")
                    .addClass("status-" + status);
            row.statusId = status;
            set(row.lower, value.getLong("lower"), key);
            set(row.upper, value.getLong("upper"), key);
            set(row.batch, value.getLong("batch"), key);
            // Runs after all three set calls so it compares the new lower and upper text; for
            // unfocused fields its colour replaces the one set by validate.
            validateThresholds(row);
            boolean enabled = value.getBoolean("enabled");
            if (enabled) {
                row.enabled.addClass("maintenance-enabled");
            } else {
                row.enabled.removeClass("maintenance-enabled");
            }
            row.enabled.style(style -> style.tooltips(TerminalTooltipLines.split(text(
                    enabled ? "maintenance_enabled" : "maintenance_disabled"
            ))));
            // The armed row's delete button is marked selected and shows the confirm tooltip;
            // every other row is reset to the plain delete tooltip.
            row.remove.setActive(true);
            if (index == selectedDelete) {
                row.remove.addClass("selected");
            } else {
                row.remove.removeClass("selected");
            }
            String deleteTooltip = index == selectedDelete ? "maintenance_delete_confirm" : "maintenance_delete";
            row.remove.style(style -> style.tooltips(TerminalTooltipLines.split(text(deleteTooltip))));
        }
        // The scroll position is kept here; it resets only when the user edits the search.
        applyFilter(false);
    }

    /**
     * Returns a new list holding the ghost slots of the visible rows only, in display order.
     */
    public ObjectList<AeKeyGhostSlot> resourceCells() {
        ObjectList<AeKeyGhostSlot> cells = new ObjectArrayList<>(visibleRows.size());
        for (Row row : visibleRows) {
            cells.add(row.resource);
        }
        return cells;
    }

    /**
     * Discards every row element and builds fresh Rows, so unsent text in any amount field is
     * lost.
     */
    private void rebuild(int size) {
        content.clearAllChildren();
        rows.clear();
        visibleRows.clear();
        for (int index = 0; index < size; index++) {
            Row row = new Row(index);
            // Initial slot positions only; applyFilter restacks the visible rows straight
            // afterwards.
            TerminalUiLayout.at(row.root, 0, index * ROW_HEIGHT, VIEW_WIDTH, ROW_HEIGHT);
            rows.add(row);
            content.addChild(row.root);
        }
        // 底部添加按钮不参与搜索，也不参与实体编号。
        content.addChild(addRow);
    }

    /**
     * Hidden rows stay in the content but are made invisible; the visible ones are packed without
     * gaps and the add row is placed after them.
     */
    private void applyFilter(boolean resetScroll) {
        visibleRows.clear();
        String query = search.getValue().trim().toLowerCase(Locale.ROOT);
        for (Row row : rows) {
            boolean visible = matches(row.key, query);
            row.root.setVisible(visible);
            if (visible) visibleRows.add(row);
        }

        // 按可见行重新排布并计算内容高度。
        int contentHeight = (visibleRows.size() + 1) * ROW_HEIGHT;
        for (int index = 0; index < visibleRows.size(); index++) {
            TerminalUiLayout.at(visibleRows.get(index).root, 0, index * ROW_HEIGHT, VIEW_WIDTH, ROW_HEIGHT);
        }
        TerminalUiLayout.at(addRow, 0, visibleRows.size() * ROW_HEIGHT, VIEW_WIDTH, ROW_HEIGHT);
        // For example, 12 visible rows give (12 + 1) * 19 = 247 pixels of content and a maximum of
        // 247 - 176 = 71, while 8 rows give 171 pixels and a maximum of 0.
        maximumScroll = Math.max(0, contentHeight - VIEW_HEIGHT);
        // A reset, or content that now fits, returns to the top; otherwise the old normalized
        // position is kept and applied to the new maximum.
        float position = maximumScroll == 0 || resetScroll ? 0.0F : scrollbar.getNormalizedValue();
        TerminalUiLayout.at(content, 0, -Math.round(position * maximumScroll), VIEW_WIDTH, contentHeight);
        scrollbar.setDisplay(true);
        scrollbar.setActive(maximumScroll > 0);
        if (maximumScroll == 0) {
            scrollbar.addClass("inactive-scroll");
        } else {
            scrollbar.removeClass("inactive-scroll");
        }
        // Math.min(100, 8.333333) is always 8.333333, so the thumb size is fixed and does not
        // reflect the content height.
        scrollbar.setScrollBarSize(Math.min(100.0F, 8.333333F));
        scrollbar.scrollerStyle(style -> style.scrollDelta(
                maximumScroll == 0 ? 1.0F : (float) ROW_HEIGHT / maximumScroll
        ));
        scrollbar.setNormalizedValue(position, false);
    }

    /**
     * An empty query matches every row, including rows without a key; otherwise the lower-case
     * query must appear in the key's display name or its toString form.
     */
    private static boolean matches(@Nullable AEKey key, String query) {
        if (query.isEmpty()) return true;
        if (key == null) return false;
        return key.getDisplayName().getString().toLowerCase(Locale.ROOT).contains(query) ||
                key.toString().toLowerCase(Locale.ROOT).contains(query);
    }

    /**
     * While the field has focus its text is left alone so a refresh does not overwrite what the
     * user is typing, though the colour is still updated. The raw amount is shown divided by the
     * amount per unit.
     */
    private void set(TextField field, long amount, @Nullable AEKey key) {
        if (!field.isFocused())
            field.setText(format(amount, key == null ? 1L : key.getAmountPerUnit()), false);
        validate(field, key);
    }

    /**
     * Colours the text red (0xFFCC3030) when it does not parse, or when a field whose id ends in
     * "_batch" holds a value of zero or less; otherwise it is white (-1).
     */
    private void validate(TextField field, @Nullable AEKey key) {
        long unit = key == null ? 1L : key.getAmountPerUnit();
        OptionalLong amount = AmountExpressionParser.parseStockAmount(field.getValue(), unit);
        boolean valid = amount.isPresent() && (!field.getId().endsWith("_batch") || amount.getAsLong() > 0L);
        field.textFieldStyle(style -> style.textColor(valid ? -1 : 0xFFCC3030));
    }

    /**
     * 下限允许为 0，也允许与上限相等；只要求两端均可解析且下限不高于上限。
     */
    private void validateThresholds(Row row) {
        long unit = row.key == null ? 1L : row.key.getAmountPerUnit();
        OptionalLong lower = AmountExpressionParser.parseStockAmount(row.lower.getValue(), unit);
        OptionalLong upper = AmountExpressionParser.parseStockAmount(row.upper.getValue(), unit);
        boolean valid = lower.isPresent() && upper.isPresent() && lower.getAsLong() <= upper.getAsLong();
        // A focused field keeps the colour from validate, so an ordering error is only shown once
        // the user leaves the field.
        if (!row.lower.isFocused()) row.lower.textFieldStyle(style -> style.textColor(valid ? -1 : 0xFFCC3030));
        if (!row.upper.isFocused()) row.upper.textFieldStyle(style -> style.textColor(valid ? -1 : 0xFFCC3030));
    }

    /**
     * Returns the translation suffix for the first problem found: an unparsable amount, then a
     * non-positive batch, then an order conflict with the other threshold. If the other threshold
     * does not parse, no order error is reported. Returns null when the value is acceptable.
     */
    private @Nullable String amountError(Row row, TextField field) {
        long unit = row.key == null ? 1L : row.key.getAmountPerUnit();
        OptionalLong amount = AmountExpressionParser.parseStockAmount(field.getValue(), unit);
        boolean batch = field.getId().endsWith("_batch");
        if (amount.isEmpty()) return "maintenance_invalid_amount";
        if (batch && amount.getAsLong() <= 0L) return "maintenance_invalid_batch";
        if (field.getId().endsWith("_lower")) {
            OptionalLong upper = AmountExpressionParser.parseStockAmount(row.upper.getValue(), unit);
            if (upper.isPresent() && amount.getAsLong() > upper.getAsLong()) return "maintenance_threshold_order";
        } else if (field.getId().endsWith("_upper")) {
            OptionalLong lower = AmountExpressionParser.parseStockAmount(row.lower.getValue(), unit);
            if (lower.isPresent() && amount.getAsLong() < lower.getAsLong()) return "maintenance_threshold_order";
        }
        return null;
    }

    /**
     * Builds the title, description and scroll hint lines; the expression help is added only while
     * Shift is held, and any error from amountError is appended in red.
     */
    private void amountTooltip(Row row, TextField field, String type, UIEvent event) {
        ObjectList<Component> tooltip = new ObjectArrayList<>();
        tooltip.add(text(type + "_title")); tooltip.add(text(type).copy().withStyle(ChatFormatting.GRAY));
        tooltip.add(text("maintenance_amount_scroll").copy().withStyle(ChatFormatting.GRAY));
        if (UIElement.isShiftDown())
            tooltip.add(text("maintenance_amount_expression").copy().withStyle(ChatFormatting.GRAY));
        String error = amountError(row, field);
        if (error != null) tooltip.add(text(error).copy().withStyle(ChatFormatting.RED));
        event.hoverTooltips = new HoverTooltips(TerminalTooltipLines.split(tooltip), null, null, null);
    }

    /**
     * With Shift held, lists every status with its colour and description, in STATUS_IDS order;
     * otherwise shows only this row's current status.
     */
    private void statusTooltip(Row row, UIEvent event) {
        ObjectList<Component> tooltip = new ObjectArrayList<>();
        if (event.isShiftDown()) {
            tooltip.add(text("maintenance_status_details"));
            for (String status : STATUS_IDS) {
                tooltip.add(Component.empty()); // 各状态之间空一行。
                tooltip.add(text("maintenance_status." + status).copy().withStyle(statusColor(status)));
                tooltip.add(text("maintenance_status_desc." + status).copy().withStyle(ChatFormatting.GRAY));
            }
        } else {
            tooltip.add(text("maintenance_status." + row.statusId).copy().withStyle(statusColor(row.statusId)));
            tooltip.add(text("maintenance_status_desc." + row.statusId).copy().withStyle(ChatFormatting.GRAY));
        }

        // 按 260 宽度预先换行。
        event.hoverTooltips = new HoverTooltips(ObjectList.of(TerminalTooltipLines.wrap(
                260, tooltip.toArray(Component[]::new)
        )), null, null, null);
    }

    /**
     * Any value outside the six known ids throws; refresh normalises statuses so rows only ever
     * hold known ids.
     */
    private static ChatFormatting statusColor(String status) {
        return switch (status) {
            case "free" -> ChatFormatting.DARK_GRAY;
            case "idle" -> ChatFormatting.GREEN;
            case "lacking" -> ChatFormatting.RED;
            case "no_cpu" -> ChatFormatting.GOLD;
            case "synthesizing" -> ChatFormatting.YELLOW;
            case "exporting" -> ChatFormatting.LIGHT_PURPLE;
            default -> throw new IllegalArgumentException("Unknown maintenance status " + status);
        };
    }

    /**
     * Sends the value only if it parses, a batch is positive, and lower stays at or below upper.
     * The other threshold is read through currentAmount, so an unparsable upper counts as 0 and
     * blocks any positive lower. The payload carries the index, the field name and the raw amount.
     */
    private void commit(int index, String id, TextField field, @Nullable AEKey key) {
        OptionalLong amount = AmountExpressionParser.parseStockAmount(
                field.getValue(), key == null ? 1L : key.getAmountPerUnit()
        );
        if (amount.isEmpty() || (id.equals("batch") && amount.getAsLong() <= 0L)) return;
        if (id.equals("lower") && amount.getAsLong() > currentAmount(rows.get(index).upper, key)) return;
        if (id.equals("upper") && amount.getAsLong() < currentAmount(rows.get(index).lower, key)) return;
        CompoundTag data = new CompoundTag();
        data.putInt("index", index);
        data.putString("field", id);
        data.putLong("value", amount.getAsLong());
        request.accept("maintenance_value", data);
    }

    /**
     * Falls back to 0 when the text does not parse.
     */
    private static long currentAmount(TextField field, @Nullable AEKey key) {
        return AmountExpressionParser.parseStockAmount(field.getValue(), key == null ? 1L : key.getAmountPerUnit()).orElse(0L);
    }

    /**
     * Converts a raw amount to display units with DECIMAL128 precision and strips trailing zeros,
     * e.g. 1500 with 1000 per unit gives "1.5" and 2000 gives "2"; amountPerUnit must be non-zero.
     */
    private static String format(long amount, long amountPerUnit) {
        BigDecimal value = BigDecimal.valueOf(amount).divide(BigDecimal.valueOf(amountPerUnit), MathContext.DECIMAL128).stripTrailingZeros();
        return value.toPlainString();
    }

    /**
     * All UI text is looked up under the player terminal translation prefix.
     */
    private static Component text(String path, Object... arguments) {
        return Component.translatable("gui.data_energistics.player_terminal." + path, arguments);
    }

    /**
     * Base payload holding only the row index; callers add their own keys to it.
     */
    private static CompoundTag index(int index) {
        CompoundTag data = new CompoundTag();
        data.putInt("index", index);
        return data;
    }

    /**
     * Widgets for one entry. It is an inner class so its handlers can reach request, commit and
     * the shared validation helpers.
     */
    private final class Row {

        /**
         * Fixed when the row is built; it stays equal to the entry position because rows are
         * rebuilt whenever the entry count changes.
         */
        private final int index;
        private final UIElement root = TerminalUiLayout.at(new UIElement(), 0, 0, VIEW_WIDTH, ROW_HEIGHT);
        private final UIElement status = TerminalUiLayout.at(new UIElement(), 0, 0, 6, 18);
        private final AeKeyGhostSlot resource = TerminalUiLayout.at(new AeKeyGhostSlot(), 10, 0, 18, 18);
        private final TextField lower;
        private final TextField upper;
        private final TextField batch;
        private final TerminalActionButton enabled;
        private final Button remove;
        /**
         * Set by refresh; the handlers read it when an event fires, so they use the latest
         * resource.
         */
        private @Nullable AEKey key;
        private String statusId = "free";

        private Row(int index) {
            this.index = index;
            // The three amount fields sit AMOUNT_STEP (39) pixels apart: x = 31, 70 and 109.
            this.lower = amountField(index + "_lower", 31);
            this.upper = amountField(index + "_upper", 70);
            this.batch = amountField(index + "_batch", 109);
            this.enabled = new TerminalActionButton();
            enabled.setId(index + "_enabled");
            enabled.noText()
                    .addClass("terminal-maintenance-toggle");
            UIElement enabledGlyph = TerminalUiLayout.at(new UIElement(), 0, 0, 14, 14);
            enabledGlyph.addClass("terminal-glyph").addClass("icon-maintenance-enabled");
            enabledGlyph.setAllowHitTest(false);
            enabled.addChild(enabledGlyph);
            enabled.glyph(enabledGlyph, 0);
            this.remove = TerminalUiLayout.icon(index + "_delete", "terminal-maintenance-delete", "icon-maintenance-delete",
                    165, 2, 14, 14);

            root.addClass("terminal-maintenance-row");
            status.addClass("terminal-maintenance-status").addClass("status-free");
            status.addEventListener("hoverTooltips", event -> statusTooltip(this, event));
            UIElement statusIcon = TerminalUiLayout.at(new UIElement(), 0, 0, 6, 18);
            statusIcon.addClass("terminal-maintenance-status-icon");
            statusIcon.setAllowHitTest(false);
            status.addChild(statusIcon);
            // Clears the inline background so the row's style classes control how the slot looks.
            resource.getStyle().setInline(PropertyRegistry.BACKGROUND, null);
            resource.addClass("terminal-maintenance-key");
            resource.style(style -> style.tooltips(TerminalTooltipLines.split(
                    text("maintenance_resource_hint")
            )));
            // Only the left and right buttons act. Left maps to PICKUP_OR_SET_DOWN and right to
            // SPLIT_OR_PLACE_SINGLE, sent as a "ghost" request for the "maintenance" inventory;
            // the event is marked handled and consumed.
            resource.addEventListener("mouseDown", event -> {
                if (event.button < 0 || event.button > 1) return;
                CompoundTag data = index(index);
                data.putString("inventory", "maintenance");
                data.putInt("button", event.button);
                data.putString("interaction", (event.button == 0 ? InventoryAction.PICKUP_OR_SET_DOWN :
                        InventoryAction.SPLIT_OR_PLACE_SINGLE).name());
                request.accept("ghost", data);
                event.hasHandler = true;
                event.stopPropagation();
            });
            enabled.setOnClick(event -> {
                if (event.button == 0) {
                    CompoundTag data = index(index);
                    // Requests the opposite of the enabled class, which mirrors the state from the
                    // last refresh.
                    data.putBoolean("value", !enabled.hasClass("maintenance-enabled"));
                    request.accept("maintenance_enabled", data);
                }
            });
            remove.setOnClick(event -> {
                // Sends only the index; which row is armed for deletion comes back through
                // refresh's selectedDelete.
                if (event.button == 0) request.accept("maintenance_delete", index(index));
            });
            // Moves the status strip to x = 3 after it was created at x = 0.
            TerminalUiLayout.at(status, 3, 0, 6, 18);
            TerminalUiLayout.at(resource, 10, 0, 18, 18);
            TerminalUiLayout.at(enabled, 149, 2, 14, 14);

            root.addChildren(status, resource, lower, upper, batch, enabled, remove);
        }

        /**
         * Text is limited to 256 characters. Every edit revalidates the field and the pair of
         * thresholds, but nothing is sent until Enter is pressed or the wheel is used.
         */
        private TextField amountField(String id, int x) {
            TextField field = TerminalUiLayout.at(new TextField(), x, 2, AMOUNT_WIDTH, 14);
            field.layout(l -> l.paddingLeft(2.0F).paddingRight(2.0F));
            field.setId(id).addClass("terminal-field").addClass("terminal-maintenance-amount");
            field.setText("0", false).setTextRegexValidator(".{0,256}");
            field.setTextResponder(value -> {
                validate(field, key);
                validateThresholds(this);
            });
            String tooltipType = id.endsWith("_lower") ? "maintenance_lower" :
                    id.endsWith("_upper") ? "maintenance_upper" : "maintenance_batch";
            field.addEventListener("hoverTooltips",
                    event -> amountTooltip(this, field, tooltipType, event));
            // Takes the part after the last underscore, e.g. "3_lower" gives "lower", which
            // becomes the field name in commit payloads.
            String fieldName = id.substring(id.lastIndexOf('_') + 1);
            field.addEventListener("mouseWheel", event -> {
                if (event.deltaY != 0.0F) {
                    scrollAmount(fieldName, field, event.deltaY > 0.0F ? 1 : -1);
                }
                // 滚轮事件不再向外传递。
                event.stopPropagation();
            });
            // Either Enter key commits the current text; other keys are left to the field.
            field.addEventListener("keyDown", event -> {
                if (event.keyCode == GLFW.GLFW_KEY_ENTER || event.keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                    commit(index, fieldName, field, key);
                    event.stopPropagation();
                }
            });
            return field;
        }

        /**
         * Steps one display unit up or down: with unit 1000, current 2500 and wheel down, the
         * result is 1500. Batch never drops below 1 and the thresholds never drop below 0. Lower
         * is capped at upper and upper is raised to at least lower, e.g. lower 1500 moving up with
         * upper 2000 gives min(2500, 2000) = 2000. If the other threshold does not parse, or the
         * value would not change, nothing happens.
         */
        private void scrollAmount(String fieldName, TextField field, int direction) {
            long unit = key == null ? 1L : key.getAmountPerUnit();
            OptionalLong current = AmountExpressionParser.parseStockAmount(field.getValue(), unit);
            if (current.isEmpty()) return;
            // batch 最小为 1；lower/upper 最小为 0。
            long minimum = fieldName.equals("batch") ? 1L : 0L;
            long next = direction > 0 ? AmountMath.addNonNegative(current.getAsLong(), unit) :
                    Math.max(minimum, current.getAsLong() - unit);
            // 低高阈值互相约束：低值不得越过高值，高值也不得低于低值。
            if (!fieldName.equals("batch")) {
                TextField limitField = fieldName.equals("lower") ? upper : lower;
                OptionalLong limit = AmountExpressionParser.parseStockAmount(limitField.getValue(), unit);
                if (limit.isEmpty()) return;
                next = fieldName.equals("lower") ?
                        Math.min(next, limit.getAsLong()) : Math.max(next, limit.getAsLong());
            }
            if (next == current.getAsLong()) return;
            // Focusing first means a refresh arriving before the server applies the value will not
            // overwrite the new text, since set skips focused fields.
            field.focus();
            field.setText(TerminalMaintenanceUi.format(next, unit), true);
            TerminalMaintenanceUi.this.commit(index, fieldName, field, key);
        }
    }

    /**
     * Whitelist used by refresh to normalise statuses; its order also sets the order of the Shift
     * status tooltip.
     */
    private static final ObjectList<String> STATUS_IDS = ObjectList.of(
            "free", "idle", "lacking", "no_cpu", "synthesizing", "exporting"
    );
}
