/*
 * Scans a player's Curios slots for terminal frequencies. Either method returns nothing, and
 * leaves the set unchanged, when the player has no Curios inventory. Both walk slot types in name
 * order and slot indices from zero upward, so results do not depend on the map's iteration order.
 */
package com.cyledex.data_energistics.integration.library.curios.equipment;

import com.cyledex.data_energistics.common.terminal.player.connection.TerminalQuantumAccess;

import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NullMarked;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

@NullMarked
public final class CuriosTerminalSingularities {
    private CuriosTerminalSingularities() {
    }

    /**
     * Adds each stack's frequencies to the caller's set through the shared terminal helper;
     * because the set removes duplicates, two curios on the same frequency add it once.
     */
    public static void collect(Player player, LongSet frequencies) {
        CuriosApi.getCuriosInventory(player).ifPresent(inventory -> {
            Map<String, ICurioStacksHandler> curios = inventory.getCurios();
            // Visit slot types in a stable, name-sorted order
            ObjectList<String> slots = new ObjectArrayList<>(curios.keySet());
            // Sorting makes the walk repeatable; with slot types "ring" and "back", "back" is
            // always visited first.
            slots.sort(String::compareTo);
            for (String slot : slots) {
                IDynamicStackHandler stacks = curios.get(slot).getStacks();
                for (int index = 0; index < stacks.getSlots(); index++) {
                    TerminalQuantumAccess.add(stacks.getStackInSlot(index), frequencies);
                }
            }
        });
    }

    /**
     * Returns the first curio matching the frequency in the same name-sorted order as collect, so
     * when several stacks share a frequency the same one is always chosen; it never returns null,
     * only EMPTY when nothing matches.
     */
    public static ItemStack find(Player player, long frequency) {
        return CuriosApi.getCuriosInventory(player)
                .map(inventory -> {
                    Map<String, ICurioStacksHandler> curios = inventory.getCurios();
                    ObjectList<String> slots = new ObjectArrayList<>(curios.keySet());
                    slots.sort(String::compareTo);
                    for (String slot : slots) {
                        IDynamicStackHandler stacks = curios.get(slot).getStacks();
                        for (int index = 0; index < stacks.getSlots(); index++) {
                            ItemStack stack = stacks.getStackInSlot(index);
                            if (TerminalQuantumAccess.matches(stack, frequency)) {
                                return stack;
                            }
                        }
                    }
                    // Falls back to EMPTY when the player has a Curios inventory but no slot holds
                    // a match.
                    return ItemStack.EMPTY;
                })
                .orElse(ItemStack.EMPTY);
    }
}
