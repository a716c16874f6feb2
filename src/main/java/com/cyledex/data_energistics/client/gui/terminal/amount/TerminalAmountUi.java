/*
 * A popup for editing the amount of one resource slot in a terminal. `edit` must run first: it
 * stores the slot (inventory name, index, processing flag) and the stack, sizes the unit label,
 * and fills the field with the amount in display units. Typing, the step buttons and the mouse
 * wheel change the field, which is parsed against the resource's units per display unit. `submit`
 * sends a "ghost" request with the raw amount and closes. Each `apply` snapshot closes the popup
 * if the slot changed, and for processing item slots a side toolbar cycles the match mode and
 * sends a "processing_match" request.
 */
package com.cyledex.data_energistics.client.gui.terminal.amount;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.core.localization.GuiText;

import com.cyledex.data_energistics.api.crafting.matching.ProcessingMatchMode;
import com.cyledex.data_energistics.client.gui.terminal.TerminalActionButton;
import com.cyledex.data_energistics.client.gui.terminal.TerminalOverlayUi;
import com.cyledex.data_energistics.client.gui.terminal.TerminalResourceCell;
import com.cyledex.data_energistics.client.gui.terminal.TerminalUiLayout;
import com.cyledex.data_energistics.client.gui.terminal.text.TerminalTooltipLines;
import com.cyledex.data_energistics.util.AmountMath;
import com.cyledex.data_energistics.util.amount.AmountExpressionParser;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Locale;
import java.util.Objects;
import java.util.OptionalLong;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalAmountUi {
    /**
     * All four arrays are indexed by button column 0 to 3; the last two give the step in display
     * units, chosen by `stackSteps`.
     */
    private static final int[] STEP_LEFT = {20, 48, 82, 120};
    private static final int[] STEP_WIDTH = {22, 28, 32, 38};
    private static final int[] DECIMAL_STEPS = {1, 10, 100, 1000};
    private static final int[] STACK_STEPS = {1, 16, 32, 64};

    private final UIElement root;
    private final UIElement toolbar = new UIElement();
    private final RegistryAccess registries;
    private final BiConsumer<String, CompoundTag> request;
    private final Runnable close;
    private final TextField value = new TextField();
    private final Label unit = new Label();
    private final TerminalResourceCell resource = new TerminalResourceCell();
    private final TerminalActionButton confirm = amountButton();
    private final TerminalActionButton match = new TerminalActionButton();
    private final ObjectList<TerminalActionButton> steps = new ObjectArrayList<>();
    /**
     * Null until `edit` runs; `selection()` throws before then.
     */
    private @Nullable GenericStack selected;
    /**
     * Key of the slot list in snapshots and of the mode string in the work tag's "matching"
     * compound.
     */
    private String inventory = "";
    /**
     * Slot position in that list, and also the character position in the mode string.
     */
    private int index;
    /**
     * Chooses the "work" compound with a "ghost_" list prefix over the "magnet" compound, and
     * enables match modes.
     */
    private boolean processing;
    /**
     * True while Shift or Ctrl is held; the tick listener keeps it current.
     */
    private boolean stackSteps;
    private ProcessingMatchMode mode = ProcessingMatchMode.EXACT;

    public TerminalAmountUi(UIElement root, RegistryAccess registries, BiConsumer<String, CompoundTag> request,
                            Runnable close) {
        this.root = root;
        this.registries = registries;
        this.request = request;
        this.close = close;
        root.addClass("terminal-amount-popup");
        root.setOverflowVisible(true);
        TerminalUiLayout.at(TerminalUiLayout.require(root, "popup_title", Label.class), 8, 6, 136, 10)
                .setText(GuiText.SelectAmount.text());
        UIElement inputFrame = new UIElement();
        inputFrame.addClass("terminal-amount-input-frame");
        inputFrame.setAllowHitTest(false);
        root.addChild(TerminalUiLayout.at(inputFrame, 46, 53, 70, 16));
        value.addClass("terminal-field");
        // Caps the text at 256 characters; any expression content is left to the parser.
        value.setText("1", false).setTextRegexValidator(".{0,256}");
        // Every text change re-parses, so the confirm button and text colour follow the field.
        value.setTextResponder(ignored -> validate());
        value.addEventListener("hoverTooltips", this::amountTooltip);
        value.addEventListener("keyDown", event -> {
            // Enter or keypad Enter
            if (event.keyCode == 257 || event.keyCode == 335) {
                // An invalid amount makes `submit` return early, so the popup stays open.
                submit();
                event.stopPropagation();
            }
        });
        value.addEventListener("mouseWheel", event -> {
            // Only the wheel direction counts: a scroll up adds one display unit and a scroll down
            // removes one.
            adjust(event.deltaY > 0 ? 1 : -1);
            event.stopPropagation();
        });
        unit.addClass("terminal-label");
        unit.addClass("terminal-amount-unit");
        unit.textStyle(style -> style.adaptiveWidth(false).adaptiveHeight(false));
        unit.setAllowHitTest(false);
        resource.setAllowHitTest(false);
        resource.addClass("terminal-amount-resource");
        confirm.setText(GuiText.Set.text());
        confirm.setOnClick(event -> {
            if (event.button == 0) {
                submit();
            }
        });
        // Eight buttons, two rows of four: row 0 at y 30 adds and row 1 at y 72 subtracts. They go
        // into `steps` in that order, so indices 0 to 3 are the "+" buttons, matching
        // `stepLabels`. With Shift held, the third button of the bottom row gives delta -32.
        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < 4; column++) {
                // The loop variable is copied so the lambda captures a fixed column.
                int step = column;
                int direction = row == 0 ? 1 : -1;
                TerminalActionButton stepButton = amountButton();
                stepButton.setOnClick(event -> {
                    if (event.button == 0) {
                        adjust(direction * (stackSteps ? STACK_STEPS[step] : DECIMAL_STEPS[step]));
                    }
                });
                steps.add(stepButton);
                root.addChild(TerminalUiLayout.at(
                        stepButton,
                        STEP_LEFT[column],
                        30 + row * 42,
                        STEP_WIDTH[column],
                        20));
            }
        }
        match.addClass("terminal-control");
        match.addClass("terminal-amount-match");
        match.noText();
        UIElement glyph = TerminalUiLayout.at(new UIElement(), 1, 1, 16, 16);
        glyph.addClass("terminal-match-icon");
        glyph.setAllowHitTest(false);
        match.addChild(glyph);
        match.glyph(glyph, 1);
        match.setOnClick(event -> {
            // Only a left click cycles the mode. The button look changes at once, and the new
            // ordinal goes to the server with the slot and the item key.
            if (event.button != 0) return;
            mode = mode.next();
            refreshMatching();
            CompoundTag data = target();
            data.putInt("mode", mode.ordinal());
            data.put("key", selection().what().toTagGeneric(registries));
            request.accept("processing_match", data);
        });
        toolbar.addClass("terminal-amount-toolbar");
        toolbar.setAllowHitTest(false);
        // Hidden until `updateMatching` finds a processing slot holding an item.
        toolbar.setVisible(false);
        toolbar.addChildren(
                toolbarSurface("terminal-amount-toolbar-top", 0, 25, 3),
                toolbarSurface("terminal-amount-toolbar-middle", 3, 25, 20),
                toolbarSurface("terminal-amount-toolbar-bottom", 23, 22, 3),
                TerminalUiLayout.at(match, 3, 3, 18, 20));
        // The toolbar sits at x -22, outside the popup's box; the overflow setting on root lets it
        // still render.
        root.addChildren(
                TerminalUiLayout.at(resource, 22, 51, 18, 18),
                TerminalUiLayout.at(value, 48, 55, 66, 12),
                TerminalUiLayout.at(unit, 102, 55, 12, 12),
                TerminalUiLayout.at(confirm, 120, 51, 38, 20),
                TerminalUiLayout.at(toolbar, -22, 0, 25, 26));
        // Modifier keys are polled every tick, and the labels are rewritten only when the state
        // flips.
        root.addEventListener("tick", event -> {
            boolean next = UIElement.isShiftDown() || UIElement.isCtrlDown();
            if (next != stackSteps) {
                stackSteps = next;
                stepLabels();
            }
        });
        stepLabels();
    }

    /**
     * The label fills the whole button so the step text has the full width.
     */
    private static TerminalActionButton amountButton() {
        TerminalActionButton button = new TerminalActionButton();
        button.addClass("terminal-control");
        button.addClass("terminal-amount-step");
        button.textStyle(style -> style.adaptiveWidth(false).adaptiveHeight(false));
        button.text.layout(layout -> layout.widthPercent(100).heightPercent(100).marginAll(0));
        button.glyph(button.text, 0);
        return button;
    }

    private static UIElement toolbarSurface(String style, int top, int width, int height) {
        UIElement surface = new UIElement();
        surface.addClass(style);
        surface.setAllowHitTest(false);
        return TerminalUiLayout.at(surface, 0, top, width, height);
    }

    /**
     * Example: a symbol 6 pixels wide narrows the field to 66 - 9 = 57 and puts the unit at x 108,
     * ending at x 114, the field's right edge. With no symbol, the field keeps its full 66 and the
     * unit gets zero width.
     */
    public void edit(String inventory, int index, GenericStack stack, boolean processing, CompoundTag work) {
        this.inventory = inventory;
        this.index = index;
        selected = stack;
        this.processing = processing;
        resource.entry(stack, false);
        String symbol = stack.what().getUnitSymbol();
        unit.setText(Component.literal(symbol == null ? "" : symbol));
        int unitWidth = symbol == null ? 0 : Minecraft.getInstance().font.width(symbol);
        value.layout(layout -> layout.width(66 - (unitWidth == 0 ? 0 : unitWidth + 3)));
        TerminalUiLayout.at(unit, 114 - unitWidth, 55, unitWidth, 12);
        value.setText(displayAmount(stack.amount()), false);
        // Runs after the slot fields are stored, because both calls read them; `validate` comes
        // after the new text so the colour matches it.
        updateMatching(work);
        validate();
    }

    /**
     * Ignored while hidden. Closes the popup when a processing edit's workspace is no longer
     * "processing", or when the slot no longer holds a readable stack of the same resource key.
     * Otherwise only the match mode is refreshed.
     */
    public void apply(CompoundTag snapshot) {
        if (!root.isVisible()) return;
        if (processing && !snapshot.getString("workspace").equals("processing")) {
            close.run();
            return;
        }
        CompoundTag source = processing ? snapshot.getCompound("work") : snapshot.getCompound("magnet");
        // 10 is the NBT compound tag type; the list holds one compound per slot.
        GenericStack current = GenericStack.readTag(registries, source.getList(processing ? "ghost_" + inventory : inventory, 10).getCompound(index));
        if (current == null || !current.what().equals(selection().what())) {
            close.run();
            return;
        }
        // For non-processing edits, `updateMatching` just keeps the toolbar hidden.
        updateMatching(snapshot.getCompound("work"));
    }

    private void updateMatching(CompoundTag work) {
        boolean available = processing && selection().what() instanceof AEItemKey;
        toolbar.setVisible(available);
        if (!available) return;
        String modes = work.getCompound("matching").getString(inventory);
        mode = index < modes.length() ? ProcessingMatchMode.values()[modes.charAt(index) - '0'] : ProcessingMatchMode.EXACT;
        refreshMatching();
    }

    private void refreshMatching() {
        // Both classes are removed first so at most one remains; EXACT has neither.
        match.removeClass("match-id");
        match.removeClass("match-tag");
        if (mode == ProcessingMatchMode.ID) match.addClass("match-id");
        if (mode == ProcessingMatchMode.TAG) match.addClass("match-tag");
        match.style(style -> style.tooltips(TerminalTooltipLines.split(
                Component.translatable("gui.data_energistics.processing_match." + mode.name().toLowerCase(Locale.ROOT)),
                Component.translatable("gui.data_energistics.processing_match.hint"))));
    }

    /**
     * The text is read in display units and scaled by the units per display unit; an empty result
     * marks input the parser rejects.
     */
    private OptionalLong amount() {
        return AmountExpressionParser.parseStockAmount(value.getValue(), selection().what().getAmountPerUnit());
    }

    private void validate() {
        boolean valid = amount().isPresent();
        confirm.setActive(valid);
        // -1 is opaque white; invalid text is drawn red.
        value.textFieldStyle(style -> style.textColor(valid ? -1 : 0xFFCC3030));
    }

    /**
     * Echoes the parsed amount back in display units, or an invalid-number line. Holding Shift
     * adds the expression and shortcut help, and lines wrap at 260.
     */
    private void amountTooltip(com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent event) {
        ObjectList<Component> lines = new ObjectArrayList<>();
        lines.add(Component.translatable("gui.data_energistics.player_terminal.quantity"));
        lines.add(Component.translatable("gui.data_energistics.player_terminal.quantity_hint")
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        OptionalLong parsed = amount();
        lines.add(parsed.isPresent()
                ? Component.literal("= " + displayAmount(parsed.getAsLong()))
                .withStyle(net.minecraft.ChatFormatting.GRAY)
                : GuiText.InvalidNumber.text().copy().withStyle(net.minecraft.ChatFormatting.RED));
        if (event.isShiftDown()) {
            lines.add(Component.translatable("gui.data_energistics.player_terminal.quantity_expression")
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
            lines.add(Component.translatable("gui.data_energistics.player_terminal.quantity_shortcuts")
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
        }
        event.hoverTooltips = new com.lowdragmc.lowdraglib2.gui.ui.event.HoverTooltips(
                ObjectList.of(TerminalTooltipLines.wrap(260, lines.toArray(Component[]::new))), null, null, null);
    }

    /**
     * Unparsable text counts as 0, and decreases clamp at 0. Example: with unit size 1000, a field
     * of "1" and delta +10, the step is 10000. That gives 11000, trimmed by 1000 to 10000, so "10"
     * is shown. A delta of +1 from "1" still gives "2".
     */
    private void adjust(int delta) {
        long unitSize = selection().what().getAmountPerUnit();
        long current = amount().orElse(0);
        long step = Math.abs((long) delta) * unitSize;
        long adjusted = delta > 0
                ? AmountMath.addNonNegative(current, step)
                : Math.max(0, current - step);
        // Stepping up from a single unit lands on the step size itself rather than one more.
        if (current == unitSize && delta > 1) adjusted -= unitSize;
        value.setText(displayAmount(adjusted), true);
    }

    /**
     * Converts a raw amount to display units with 34-digit precision. 1500 with unit 1000 gives
     * "1.5", and 64 with unit 1 gives "64". `toPlainString` keeps a stripped value such as 10 from
     * printing as "1E+1".
     */
    private String displayAmount(long amount) {
        return BigDecimal.valueOf(amount)
                .divide(BigDecimal.valueOf(selection().what().getAmountPerUnit()), MathContext.DECIMAL128)
                .stripTrailingZeros()
                .toPlainString();
    }

    /**
     * The `index % 4` picks the column's step; the first four buttons get "+" and the rest "-".
     */
    private void stepLabels() {
        for (int index = 0; index < steps.size(); index++) {
            steps.get(index).setText(Component.literal(
                    (index < 4 ? "+" : "-") + (stackSteps ? STACK_STEPS[index % 4] : DECIMAL_STEPS[index % 4])));
        }
    }

    /**
     * Sends the raw amount, not display units, together with the key and stack captured at `edit`.
     * This likely lets the receiver check that the slot still holds that resource.
     */
    private void submit() {
        OptionalLong amount = amount();
        if (amount.isEmpty()) return;
        CompoundTag data = target();
        data.putInt("button", 0);
        data.putLong("amount", amount.getAsLong());
        data.put("expected", selection().what().toTagGeneric(registries));
        data.put("stack", GenericStack.writeTag(registries, selection()));
        request.accept("ghost", data);
        close.run();
    }

    /**
     * Shared slot address for both the ghost and the processing_match requests.
     */
    private CompoundTag target() {
        CompoundTag data = new CompoundTag();
        data.putString("inventory", inventory);
        data.putInt("index", index);
        return data;
    }

    /**
     * Any path reached before `edit` fails here with this message.
     */
    private GenericStack selection() {
        return Objects.requireNonNull(selected, "Amount editing requires a selected resource");
    }

    /**
     * The toolbar is checked separately because it lies outside root's box.
     */
    public boolean contains(double x, double y) {
        return root.isVisible() && (TerminalOverlayUi.over(root, x, y)
                || toolbar.isVisible() && TerminalOverlayUi.over(toolbar, x, y));
    }

    /**
     * Adds the toolbar's area only when both the popup and the toolbar are shown.
     */
    public void extraRectangles(ObjectList<Rect2i> rectangles) {
        if (!root.isVisible()) return;
        if (toolbar.isVisible()) rectangles.add(rect(toolbar));
    }

    /**
     * Element positions and sizes are floats; they are rounded to whole pixels.
     */
    private static Rect2i rect(UIElement element) {
        return new Rect2i(
                Math.round(element.getPositionX()),
                Math.round(element.getPositionY()),
                Math.round(element.getSizeWidth()),
                Math.round(element.getSizeHeight()));
    }
}
