/*
 * Tracks a mouse drag across ghost and pin slots and sends requests through the callback, named
 * "pin" for the pins inventory and "ghost" otherwise. begin starts a drag with its button and
 * first target, drag adds targets, release or cancel ends it; calls with another button return
 * false.
 */
package com.cyledex.data_energistics.client.terminal.input;

import appeng.helpers.InventoryAction;

import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.function.BiConsumer;

import net.minecraft.nbt.CompoundTag;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalGhostDrag {
    private final BiConsumer<String, CompoundTag> request;
    private final ObjectSet<Target> visited = new ObjectLinkedOpenHashSet<>();
    /**
     * -1 marks no drag in progress.
     */
    private int button = -1;

    public TerminalGhostDrag(BiConsumer<String, CompoundTag> request) {
        this.request = request;
    }

    public void begin(Target target, int button) {
        cancel();
        this.button = button;
        visited.add(target);
    }

    public boolean drag(@Nullable Target target, int button) {
        if (this.button != button) {
            return false;
        }
        if (target != null && visited.add(target)) {
            // The first target is applied only once a second one proves this is a drag; the linked
            // set applies both in visiting order and ignores repeats.
            if (visited.size() == 2) {
                visited.forEach((entry) -> apply(entry, true));
            } else {
                apply(target, true);
            }
        }
        return true;
    }

    public boolean release(@Nullable Target target, int button) {
        if (this.button != button) {
            return false;
        }
        // Releasing on the single visited target is a plain click, sent with dragging false.
        if (visited.size() == 1 && visited.contains(target)) {
            apply(visited.iterator().next(), false);
        }
        cancel();
        return true;
    }

    public void cancel() {
        button = -1;
        visited.clear();
    }

    private void apply(Target target, boolean dragging) {
        var data = new CompoundTag();
        data.putString("inventory", target.inventory());
        data.putInt("index", target.index());
        data.putInt("button", button);
        // Button 0 picks up or sets down; other buttons place one item while dragging, or split or
        // place one on a click.
        data.putString("interaction", (button == 0
                ? InventoryAction.PICKUP_OR_SET_DOWN
                : dragging ? InventoryAction.PLACE_SINGLE : InventoryAction.SPLIT_OR_PLACE_SINGLE).name());
        request.accept(target.inventory().equals("pins") ? "pin" : "ghost", data);
    }

    public record Target(String inventory, int index) {
    }
}
