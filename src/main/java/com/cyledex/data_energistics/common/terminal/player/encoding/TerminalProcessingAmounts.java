/*
 * Edits, as a whole, the amounts in the processing page's input and output ghost slots. apply
 * first takes the greatest common divisor of all filled amounts, then works out each slot's new
 * amount for the chosen operation. New values are collected and written only after every slot
 * passes its checks, so an overflow or an amount that does not divide leaves the recipe unchanged.
 * Output cycling instead rotates the filled output stacks and tells the matching settings which
 * slots moved. Errors come back as short codes, and success is the empty string.
 */
package com.cyledex.data_energistics.common.terminal.player.encoding;

import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalPlayerState;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalGhostInventory;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalWorkspace;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalWorkspaceState;
import com.google.common.math.LongMath;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class TerminalProcessingAmounts {
    private TerminalProcessingAmounts() {
    }

    public enum Operation {
        NORMALIZE,
        CYCLE_OUTPUTS,
        MULTIPLY_2,
        MULTIPLY_3,
        MULTIPLY_5,
        DIVIDE_2,
        DIVIDE_3,
        DIVIDE_5,
        ADD,
        SUBTRACT
    }

    private record Change(TerminalGhostInventory inventory, int index, GenericStack stack) {
    }

    public static String apply(TerminalPlayerState state, Operation operation) {
        if (state.workspace() != TerminalWorkspace.PROCESSING) {
            throw new IllegalArgumentException("Amount controls require the processing page");
        }
        var work = state.work();
        if (operation == Operation.CYCLE_OUTPUTS) {
            cycleOutputs(work);
            return "";
        }
        var divisor = divisor(work);
        // The divisor is 0 only when no filled slot holds a non-zero amount.
        if (divisor == 0) return "empty_processing";
        // With a divisor of 1, subtracting amount / 1 would drop every amount to zero, so it is
        // refused.
        if (operation == Operation.SUBTRACT && divisor == 1) return "minimum_ratio";
        var changes = new ObjectArrayList<Change>();
        for (var inventory : new TerminalGhostInventory[]{work.patternInputs, work.patternOutputs}) {
            for (var index = 0; index < inventory.size(); index++) {
                var stack = inventory.get(index);
                if (stack == null) continue;
                var amount = stack.amount();
                long updated;
                switch (operation) {
                    // For example, amounts 4, 6 and 2 have divisor 2, so NORMALIZE gives 2, 3, 1.
                    // ADD on 2, 3, 1 adds one ratio step to give 4, 6, 2. SUBTRACT on 6, 9, 3,
                    // with divisor 3, gives 4, 6, 2.
                    case NORMALIZE -> updated = amount / divisor;
                    case MULTIPLY_2, MULTIPLY_3, MULTIPLY_5 -> {
                        var factor = factor(operation);
                        // Overflow is checked before multiplying, and it aborts the whole
                        // operation rather than clamping.
                        if (amount > Long.MAX_VALUE / factor) return "amount_overflow";
                        updated = amount * factor;
                    }
                    case DIVIDE_2, DIVIDE_3, DIVIDE_5 -> {
                        var factor = factor(operation);
                        // A single amount that is not a multiple of the factor aborts the division
                        // for every slot.
                        if (amount % factor != 0) return "not_divisible";
                        updated = amount / factor;
                    }
                    case ADD -> {
                        var increment = amount / divisor;
                        if (amount > Long.MAX_VALUE - increment) return "amount_overflow";
                        updated = amount + increment;
                    }
                    case SUBTRACT -> updated = amount - amount / divisor;
                    // CYCLE_OUTPUTS returns before this loop, so it is the only operation that
                    // reaches this branch.
                    default -> throw new IllegalStateException("Output cycling cannot change processing amounts");
                }
                // Only slots whose amount actually changes are rewritten.
                if (updated != amount) changes.add(new Change(inventory, index, new GenericStack(stack.what(), updated)));
            }
        }
        for (var change : changes) change.inventory().set(change.index(), change.stack());
        return "";
    }

    private static int factor(Operation operation) {
        return switch (operation) {
            case MULTIPLY_2, DIVIDE_2 -> 2;
            case MULTIPLY_3, DIVIDE_3 -> 3;
            case MULTIPLY_5, DIVIDE_5 -> 5;
            default -> throw new IllegalArgumentException("Operation has no fixed scale factor");
        };
    }

    private static long divisor(TerminalWorkspaceState work) {
        // The divisor starts at 0 because gcd(0, x) is x, so the first filled amount becomes the
        // running divisor.
        var divisor = 0L;
        for (var inventory : new TerminalGhostInventory[]{work.patternInputs, work.patternOutputs}) {
            for (var index = 0; index < inventory.size(); index++) {
                var stack = inventory.get(index);
                if (stack != null) divisor = LongMath.gcd(divisor, stack.amount());
            }
        }
        return divisor;
    }

    private static void cycleOutputs(TerminalWorkspaceState work) {
        var slots = new IntArrayList();
        var outputs = new ObjectArrayList<GenericStack>();
        for (var index = 0; index < work.patternOutputs.size(); index++) {
            var output = work.patternOutputs.get(index);
            if (output == null) continue;
            slots.add(index);
            outputs.add(output);
        }
        // With fewer than two filled outputs there is nothing to rotate, and the matching settings
        // are left as they are.
        if (slots.size() < 2) return;
        for (var index = 0; index < slots.size(); index++) {
            // Each filled slot takes the stack from the next filled slot, and the last one wraps
            // to the first. For example, A, B, C in slots 0, 2 and 5 become B, C, A.
            work.patternOutputs.set(slots.getInt(index), outputs.get((index + 1) % outputs.size()));
        }
        work.matching.cycleOutputs(slots);
    }
}
