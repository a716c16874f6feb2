/*
 * Buttons that each send one processing-amount operation to the server and show the server's reply
 * in their tooltip. create places ten buttons in two columns, with ids built from operation names.
 * The constructor looks up a button for every Operation value by the same id and remembers which
 * operation was clicked last. apply rebuilds every tooltip, adding the snapshot's message only to
 * the last clicked button and only when the snapshot's action is processing_amount.
 */
package com.cyledex.data_energistics.client.gui.terminal.encoding;

import com.cyledex.data_energistics.client.gui.terminal.TerminalUiLayout;
import com.cyledex.data_energistics.client.gui.terminal.text.TerminalTooltipLines;
import com.cyledex.data_energistics.common.terminal.player.encoding.TerminalProcessingAmounts;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;

import java.util.Locale;
import java.util.function.BiConsumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalProcessingControlsUi {

    private final UIElement root;
    /**
     * Null until the first click; tells apply which button the next server message belongs to.
     */
    private TerminalProcessingAmounts.@Nullable Operation lastOperation;

    public TerminalProcessingControlsUi(UIElement root, BiConsumer<String, CompoundTag> request) {
        this.root = root;
        for (var operation : TerminalProcessingAmounts.Operation.values()) {
            var button = TerminalUiLayout.require(root, id(operation), Button.class);
            // Sets the base tooltip without a message until apply runs.
            button.style(style -> style.tooltips(TerminalTooltipLines.split(tooltip(operation))));
            button.setOnClick(event -> {
                // Only left clicks send an operation.
                if (event.button != 0)
                    return;
                lastOperation = operation;
                var data = new CompoundTag();
                data.putString("operation", operation.name());
                request.accept("processing_amount", data);
            });
        }
    }

    public static UIElement create() {
        // The 40 × 58 area holds two columns at x = 2 and x = 32, with rows 11 pixels apart from y
        // = 2 to y = 46.
        var root = TerminalUiLayout.at(new UIElement(), 84, 0, 40, 58);
        root.setId("processing_amounts");
        root.setAllowHitTest(false);
        root.addChildren(
                number(TerminalProcessingAmounts.Operation.NORMALIZE, "/1", 2, 2),
                number(TerminalProcessingAmounts.Operation.DIVIDE_2, "÷2", 2, 13),
                number(TerminalProcessingAmounts.Operation.DIVIDE_3, "÷3", 2, 24),
                number(TerminalProcessingAmounts.Operation.DIVIDE_5, "÷5", 2, 35),
                icon(TerminalProcessingAmounts.Operation.SUBTRACT,
                        "icon-scale-subtract", 2, 46),
                icon(TerminalProcessingAmounts.Operation.CYCLE_OUTPUTS,
                        "icon-cycle-outputs", 32, 2),
                number(TerminalProcessingAmounts.Operation.MULTIPLY_2, "×2", 32, 13),
                number(TerminalProcessingAmounts.Operation.MULTIPLY_3, "×3", 32, 24),
                number(TerminalProcessingAmounts.Operation.MULTIPLY_5, "×5", 32, 35),
                icon(TerminalProcessingAmounts.Operation.ADD,
                        "icon-scale-add", 32, 46));
        return root;
    }

    public void apply(CompoundTag snapshot) {
        for (var operation : TerminalProcessingAmounts.Operation.values()) {
            // Every tooltip is rebuilt on each apply, so a button drops an old message once the
            // action or the last operation changes.
            var base = tooltip(operation);
            String message = snapshot.getString("message");
            // The message text is appended to a translation key prefix, so the server must send a
            // key suffix rather than finished text.
            var lines = operation == lastOperation
                    && snapshot.getString("action").equals("processing_amount")
                    && !message.isEmpty()
                    ? TerminalTooltipLines.split(base,
                            Component.translatable("gui.data_energistics.player_terminal.message." + message))
                    : TerminalTooltipLines.split(base);
            TerminalUiLayout.require(root, id(operation), Button.class)
                    .style(style -> style.tooltips(lines));
        }
    }

    private static Button number(TerminalProcessingAmounts.Operation operation, String label,
            int x, int y) {
        return TerminalUiLayout.smallButton(id(operation), Component.literal(label), x, y);
    }

    private static Button icon(TerminalProcessingAmounts.Operation operation, String glyph,
            int x, int y) {
        return TerminalUiLayout.icon(id(operation), "terminal-pattern-option",
                glyph, x, y, 8, 8);
    }

    private static String id(TerminalProcessingAmounts.Operation operation) {
        // E.g. DIVIDE_2 becomes "amount_DIVIDE_2"; create and the constructor both rely on this
        // same id.
        return "amount_" + operation.name();
    }

    private static Component tooltip(TerminalProcessingAmounts.Operation operation) {
        // E.g. DIVIDE_2 gives the key suffix "divide_2"; Locale.ROOT keeps the lowercasing
        // independent of the system locale.
        return Component.translatable("gui.data_energistics.player_terminal.processing."
                + operation.name().toLowerCase(Locale.ROOT));
    }
}
