package com.cyledex.data_energistics.common.terminal.player.persistence;

import com.cyledex.data_energistics.common.anvil.payment.DigitalAnvilPayment;
import com.cyledex.data_energistics.common.terminal.player.magnet.TerminalMagnetSettings;
import com.cyledex.data_energistics.common.terminal.player.maintenance.TerminalMaintenanceState;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalPinnedResources;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalWorkspace;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalWorkspaceState;

import java.util.EnumMap;
import java.util.function.Consumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/** Complete terminal state owned by a player. */
public final class TerminalPlayerState {
    /**
     * The constructor fills this map with every workspace, so work() returns a state for any
     * non-null workspace value.
     */
    private final EnumMap<TerminalWorkspace, TerminalWorkspaceState> workspaces =
            new EnumMap<>(TerminalWorkspace.class);
    private final Runnable changed;
    private TerminalWorkspace workspace = TerminalWorkspace.CRAFTING;
    private final TerminalMagnetSettings magnet;
    private final TerminalMaintenanceState maintenance;
    private final TerminalPinnedResources pins;
    private final DigitalAnvilPayment anvilPayment = new DigitalAnvilPayment();
    private long paymentFrequency;
    private final TerminalReturnLedger returns;

    /** Creates empty player interface state that marks its owner dirty after mutation. */
    public TerminalPlayerState(Runnable changed) {
        this.changed = changed;
        // Every component shares one callback, so a mutation anywhere in the state marks the same
        // owner dirty.
        returns = new TerminalReturnLedger(changed);
        magnet = new TerminalMagnetSettings(changed);
        maintenance = new TerminalMaintenanceState(changed);
        pins = new TerminalPinnedResources(changed);
        for (var page : TerminalWorkspace.values()) {
            workspaces.put(page, new TerminalWorkspaceState(page, changed));
        }
    }

    /** Returns the selected UI workspace. */
    public TerminalWorkspace workspace() { return workspace; }

    /** Returns the state of the selected workspace. */
    public TerminalWorkspaceState work() {
        return workspaces.get(workspace);
    }

    /** Returns a specific independent workspace. */
    public TerminalWorkspaceState work(TerminalWorkspace page) {
        return workspaces.get(page);
    }

    /** Returns the player's auto-pickup settings. */
    public TerminalMagnetSettings magnet() { return magnet; }

    /** Returns maintenance settings for terminal-owned items. */
    public TerminalMaintenanceState maintenance() { return maintenance; }

    /** Returns the player's pinned resource display order. */
    public TerminalPinnedResources pins() { return pins; }

    /** Returns the Digital Anvil's server-side payment settings. */
    public DigitalAnvilPayment anvilPayment() { return anvilPayment; }

    /** Returns the frequency used for payments. */
    public long paymentFrequency() { return paymentFrequency; }

    /** Returns the pending return ledger. */
    public TerminalReturnLedger returns() { return returns; }

    /** Marks terminal state dirty for its owner. */
    public void changed() { changed.run(); }

    /** Changes the active UI workspace. */
    public void workspace(TerminalWorkspace value) {
        workspace = value;
        changed.run();
    }

    /** Stores the payment frequency and marks it dirty. */
    public void paymentFrequency(long value) {
        paymentFrequency = value;
        changed.run();
    }

    /**
     * Returns every physical item stack held by the terminal to a caller-owned drop path.
     */
    public void dropPhysicalItems(Consumer<ItemStack> drop) {
        // removeItemNoUpdate empties each slot as it goes, so a second call drops nothing. Empty
        // stacks are never passed to drop.
        for (var value : workspaces.values()) {
            for (int index = 0; index < value.inputs.getContainerSize(); ++index) {
                var stack = value.inputs.removeItemNoUpdate(index);
                if (!stack.isEmpty()) drop.accept(stack);
            }
            for (int index = 0; index < value.patterns.getContainerSize(); ++index) {
                var stack = value.patterns.removeItemNoUpdate(index);
                if (!stack.isEmpty()) drop.accept(stack);
            }
        }
        // Marks dirty once, even when every slot was already empty.
        changed.run();
    }

    /** Serializes all player terminal components under an unversioned object. */
    public CompoundTag save(HolderLookup.Provider registries) {
        var tag = new CompoundTag();
        tag.putString("workspace", workspace.id());
        var pages = new CompoundTag();
        for (var entry : workspaces.entrySet()) {
            pages.put(entry.getKey().id(), entry.getValue().save(registries));
        }
        tag.put("workspaces", pages);
        tag.put("magnet", magnet.save(registries));
        tag.put("maintenance", maintenance.save(registries));
        tag.put("pins", pins.save(registries));
        // Anvil payment writes into this top-level tag rather than a child tag, so its keys must
        // not clash with the keys written here.
        anvilPayment.save(tag, registries);
        tag.putLong("payment_frequency", paymentFrequency);
        tag.put("returns", returns.save(registries));
        return tag;
    }

    /** Restores player terminal components and reconnects their mutation callback. */
    public static TerminalPlayerState load(CompoundTag tag, HolderLookup.Provider registries, Runnable changed) {
        // The constructor creates every workspace first, so each one is loaded even when its key
        // is absent. A missing compound reads as empty.
        var state = new TerminalPlayerState(changed);
        // Fields are assigned directly instead of through the setters, so loading alone does not
        // run the dirty callback for them.
        state.workspace = TerminalWorkspace.byId(tag.getString("workspace"));
        var pages = tag.getCompound("workspaces");
        for (var entry : state.workspaces.entrySet()) {
            entry.getValue().load(pages.getCompound(entry.getKey().id()), registries);
        }
        state.magnet.load(tag.getCompound("magnet"), registries);
        state.maintenance.load(tag.getCompound("maintenance"), registries);
        state.pins.load(tag.getCompound("pins"), registries);
        state.anvilPayment.load(tag, registries);
        // A missing key reads as 0.
        state.paymentFrequency = tag.getLong("payment_frequency");
        // Returns are stored as a list. Elements that are not compounds are filtered out by the
        // type argument.
        state.returns.load(tag.getList("returns", Tag.TAG_COMPOUND), registries);
        return state;
    }
}
