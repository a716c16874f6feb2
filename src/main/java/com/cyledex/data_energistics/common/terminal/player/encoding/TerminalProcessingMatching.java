/*
 * Keeps the match mode chosen for each processing-pattern input and output slot, stored as one
 * character per slot: '0' plus the mode's ordinal. set, clear and cycleOutputs edit these strings
 * and then run the change callback. apply hands both strings to EncodedPatternMatching to stamp
 * them onto an encoded pattern. save and load carry them through NBT.
 */
package com.cyledex.data_energistics.common.terminal.player.encoding;

import com.cyledex.data_energistics.api.crafting.matching.ProcessingMatchMode;
import com.cyledex.data_energistics.common.crafting.pattern.matching.EncodedPatternMatching;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalWorkspace;

import it.unimi.dsi.fastutil.ints.IntList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class TerminalProcessingMatching {
    private final Runnable changed;
    /**
     * Slots past the end of a string are read as '0', so an empty string means every slot has mode
     * ordinal 0.
     */
    private String inputs = "";
    private String outputs = "";

    public TerminalProcessingMatching(Runnable changed) {
        this.changed = changed;
    }

    public void set(boolean output, int index, ProcessingMatchMode mode) {
        int size = output ? TerminalWorkspace.PROCESSING.patternOutputSlots() : TerminalWorkspace.PROCESSING.patternInputSlots();
        if (index < 0 || index >= size) {
            throw new IllegalArgumentException("Invalid processing matching slot");
        }
        // Pads with '0' up to the index, so a short string grows only as far as needed; for
        // example, with inputs "" and index 2 set to ordinal 1, the result is "001".
        StringBuilder modes = new StringBuilder(output ? outputs : inputs);
        while (modes.length() <= index) {
            modes.append('0');
        }
        modes.setCharAt(index, (char) ('0' + mode.ordinal()));
        if (output) {
            outputs = modes.toString();
        } else {
            inputs = modes.toString();
        }
        changed.run();
    }

    public void clear() {
        inputs = "";
        outputs = "";
        changed.run();
    }

    /**
     * Each listed slot takes the mode of the next listed slot, and the last takes the first's.
     * Padding uses only the last element, so slots must be non-empty and no earlier index may
     * exceed the last. Reading from the untouched outputs keeps earlier writes from feeding later
     * ones; for example, outputs "123" with slots [0,2,3] is padded to "1230" and becomes "3201".
     */
    void cycleOutputs(IntList slots) {
        StringBuilder rotated = new StringBuilder(outputs);
        while (rotated.length() <= slots.getInt(slots.size() - 1)) {
            rotated.append('0');
        }
        for (int index = 0; index < slots.size(); index++) {
            var source = slots.getInt((index + 1) % slots.size());
            rotated.setCharAt(slots.getInt(index), source < outputs.length() ? outputs.charAt(source) : '0');
        }
        outputs = rotated.toString();
        changed.run();
    }

    public boolean apply(ServerLevel level, ItemStack pattern) {
        return EncodedPatternMatching.apply(level, pattern, inputs, outputs);
    }

    public CompoundTag save() {
        var tag = new CompoundTag();
        tag.putString("inputs", inputs);
        tag.putString("outputs", outputs);
        return tag;
    }

    /**
     * Unlike the mutators, this does not run the change callback.
     */
    public void load(CompoundTag tag) {
        inputs = tag.getString("inputs");
        outputs = tag.getString("outputs");
    }
}
