/*
 * Imports an encoded pattern item into the player's terminal state through an AE2
 * PatternEncodingLogic, which decodes the pattern's mode and its encoded input and output slots.
 * apply chooses the matching workspace page and writes those slots and a recipe context into a
 * compound. It then passes that compound to TerminalRecipeTransfer, and only when the transfer
 * reports no error are the substitution flags and matching modes copied into the current
 * workspace. The object also serves as the logic's host: it answers level lookups with the
 * player's level and turns save requests into state change marks.
 */
package com.cyledex.data_energistics.common.terminal.player.encoding;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.helpers.IPatternTerminalLogicHost;
import appeng.parts.encoding.PatternEncodingLogic;

import com.cyledex.data_energistics.common.crafting.pattern.EncodedPatternRecipeReference;
import com.cyledex.data_energistics.common.crafting.pattern.matching.EncodedPatternMatching;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalPlayerState;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalWorkspace;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalPatternImport implements IPatternTerminalLogicHost {
    private final ServerPlayer player;
    private final TerminalPlayerState state;
    /**
     * The logic is built with this object as its host, so its getLevel and markForSave calls
     * arrive at the overrides below.
     */
    private final PatternEncodingLogic logic = new PatternEncodingLogic(this);

    private TerminalPatternImport(ServerPlayer player, TerminalPlayerState state) {
        this.player = player;
        this.state = state;
    }

    public static String apply(
        ServerPlayer player,
        TerminalPlayerState state,
        ItemStack pattern,
        @Nullable TerminalConnection connection,
        boolean toNetwork
    ) {
        var reader = new TerminalPatternImport(player, state);
        // Placing a one-item copy in the encoded slot makes the logic decode it. The mode and the
        // input and output stacks read below come from that copy, and the caller's stack keeps its
        // count.
        reader.logic.getEncodedPatternInv().setItemDirect(0, pattern.copyWithCount(1));
        var page = switch (reader.logic.getMode()) {
            case CRAFTING -> TerminalWorkspace.CRAFTING;
            case PROCESSING -> TerminalWorkspace.PROCESSING;
            case SMITHING_TABLE -> TerminalWorkspace.SMITHING;
            case STONECUTTING -> TerminalWorkspace.STONECUTTING;
        };
        // If the import would switch to another page and that page already holds a pattern item,
        // it is refused with "inventory_full", so the pattern already there is not replaced.
        if (page != state.workspace() && !state.work(page).patterns.isEmpty()) return "inventory_full";

        var data = new CompoundTag();
        data.putString("workspace", page.id());
        var inputs = new ListTag();
        // Only as many slots as the page accepts are written, one list entry per slot index, so
        // list positions line up with slot numbers.
        for (var index = 0; index < page.patternInputSlots(); index++) {
            inputs.add(GenericStack.writeTag(player.registryAccess(), reader.logic.getEncodedInputInv().getStack(index)));
        }
        var outputs = new ListTag();
        for (var index = 0; index < page.patternOutputSlots(); index++) {
            outputs.add(GenericStack.writeTag(player.registryAccess(), reader.logic.getEncodedOutputInv().getStack(index)));
        }
        data.put("inputs", inputs);
        data.put("outputs", outputs);
        var reference = EncodedPatternRecipeReference.get(pattern);
        var crafting = pattern.get(AEComponents.ENCODED_CRAFTING_PATTERN);
        // The recipe id is chosen in order of preference: the crafting pattern's recipe id, then
        // the logic's stonecutting recipe id, then the processing recipe id stored on the pattern.
        data.put("context", new TerminalPatternContext(
            reference == null ? null : reference.recipeTypeId(),
            crafting != null ? crafting.recipeId() : reader.logic.getStonecuttingRecipeId() != null
                ? reader.logic.getStonecuttingRecipeId() : EncodedPatternRecipeReference.getProcessingRecipeId(pattern)
        ).save());
        var copied = TerminalRecipeTransfer.apply(player, state, data, connection, toNetwork);
        // A non-empty result from the transfer is an error code and is returned as is; the
        // substitution and matching settings below then stay untouched.
        if (!copied.isEmpty()) return copied;

        state.work().substitutes(reader.logic.isSubstitution());
        state.work().fluidSubstitutes(reader.logic.isFluidSubstitution());
        var matching = new CompoundTag();
        var key = AEItemKey.of(pattern);
        // Input and output matching modes are both read from the pattern's own item key, so the
        // workspace copies whatever matching the pattern was encoded with.
        matching.putString("inputs", EncodedPatternMatching.modes(key));
        matching.putString("outputs", EncodedPatternMatching.modes(key, true));
        state.work().matching.load(matching);
        // The state is marked changed only on this success path, which returns the empty string.
        state.changed();
        return "";
    }

    @Override
    public PatternEncodingLogic getLogic() {
        return this.logic;
    }

    @Override
    public Level getLevel() {
        return this.player.level();
    }

    @Override
    public void markForSave() {
        this.state.changed();
    }
}
