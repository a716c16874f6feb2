/*
 * Validates and stores per-slot match modes on a processing pattern's data component, and reads
 * them back from an item key. Before storing, every TAG slot must hold an item stack with at least
 * one tag. The strings are then cut to the pattern's slot counts, and trailing exact modes are
 * dropped, so a pattern whose modes are all exact carries no component at all. mode decodes one
 * digit and throws for anything outside the enum's range; that exception escapes apply instead of
 * a false return.
 */
package com.cyledex.data_energistics.common.crafting.pattern.matching;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.api.crafting.matching.ProcessingMatchMode;
import com.cyledex.data_energistics.common.data.DEDataComponents;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/**
 * Writes and reads the per-slot match modes of an encoded processing pattern. Modes are strings
 * of digits ('0' + ProcessingMatchMode ordinal), one per slot of the pattern's sparse inputs or
 * outputs.
 */
public final class EncodedPatternMatching {
    private EncodedPatternMatching() {
    }

    /**
     * Stores the modes on a processing pattern; all-exact modes store nothing. Returns false, and
     * changes nothing, when a TAG slot holds no item with a tag. Other patterns keep no modes.
     */
    public static boolean apply(ServerLevel level, ItemStack pattern, String inputModes, String outputModes) {
        var encoded = pattern.get(AEComponents.ENCODED_PROCESSING_PATTERN);
        // A non-processing pattern counts as accepted and never gets a matching component.
        if (encoded == null) return true;
        // Validation runs on the untrimmed strings, so a TAG mode past the last slot finds no
        // stack and fails the call before anything is written.
        if (!declared(encoded.sparseInputs(), inputModes) || !declared(encoded.sparseOutputs(), outputModes)) return false;
        var inputs = trim(inputModes, encoded.sparseInputs().size());
        var outputs = trim(outputModes, encoded.sparseOutputs().size());
        // Writing null removes any component left by an earlier call.
        pattern.set(DEDataComponents.PROCESSING_PATTERN_MATCHING.get(),
                inputs.isEmpty() && outputs.isEmpty() ? null : new ProcessingPatternMatching(inputs, outputs));
        return true;
    }

    /** The input modes stored on the pattern, "" when all match exactly. */
    public static String modes(AEItemKey pattern) {
        return modes(pattern, false);
    }

    public static String modes(AEItemKey pattern, boolean outputs) {
        var matching = pattern.getReadOnlyStack().get(DEDataComponents.PROCESSING_PATTERN_MATCHING.get());
        // A missing component reads as "", meaning every slot matches exactly.
        return matching == null ? "" : outputs ? matching.outputs() : matching.inputs();
    }

    private static boolean declared(List<GenericStack> slots, String modes) {
        for (int slot = 0; slot < modes.length(); slot++) {
            // Only TAG slots need a check, but every digit is still decoded here, so an invalid
            // digit anywhere throws.
            if (mode(modes, slot) != ProcessingMatchMode.TAG) continue;
            var stack = slot < slots.size() ? slots.get(slot) : null;
            // A fluid or other non-item key in a TAG slot fails, as does an item with no tags.
            if (!(stack != null && stack.what() instanceof AEItemKey item && item.getReadOnlyStack().getTags().findAny().isPresent())) {
                return false;
            }
        }
        return true;
    }

    /** Drops modes past the pattern's slots and the exact ones at the end. */
    private static String trim(String modes, int slots) {
        // Example, with E the EXACT digit and T the TAG digit: "ETEE" on a three-slot pattern is
        // cut to "ETE", and the loop below then cuts it to "ET".
        var kept = modes.length() > slots ? modes.substring(0, slots) : modes;
        int end = kept.length();
        while (end > 0 && mode(kept, end - 1) == ProcessingMatchMode.EXACT) end--;
        return kept.substring(0, end);
    }

    private static ProcessingMatchMode mode(String modes, int slot) {
        // Example: '3' gives ordinal 3; a character below '0' gives a negative ordinal and throws.
        int ordinal = modes.charAt(slot) - '0';
        if (ordinal < 0 || ordinal >= ProcessingMatchMode.values().length) throw new IllegalArgumentException("Invalid match mode " + modes.charAt(slot));
        return ProcessingMatchMode.values()[ordinal];
    }
}
