package com.cyledex.data_energistics.common.terminal.player.connection;

import appeng.api.features.Locatables;
import appeng.api.ids.AEComponents;
import appeng.api.networking.security.IActionSource;
import appeng.core.definitions.AEItems;

import com.cyledex.data_energistics.integration.MOD;
import com.cyledex.data_energistics.integration.library.curios.equipment.CuriosTerminalSingularities;

import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Links a player to an ME grid through the quantum entangled singularities the player carries: a
 * singularity's frequency names the quantum bridge whose grid the player reaches. It charges no
 * energy; callers pay for their own use.
 */
public final class TerminalQuantumAccess {
    private TerminalQuantumAccess() {
    }

    /**
     * The first carried frequency, in inventory order and then Curios, whose bridge is on a grid;
     * null when none is.
     */
    public static @Nullable TerminalConnection resolve(ServerPlayer player) {
        LongSet frequencies = new LongLinkedOpenHashSet();
        var inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) add(inventory.getItem(slot), frequencies);
        if (MOD.CURIOS.isLoaded()) CuriosTerminalSingularities.collect(player, frequencies);
        for (long frequency : frequencies) {
            var connection = resolve(player, frequency);
            if (connection != null) return connection;
        }
        return null;
    }

    /**
     * The link through one frequency, only while the player still carries its singularity and its
     * bridge's node is on a grid.
     */
    public static @Nullable TerminalConnection resolve(ServerPlayer player, long frequency) {
        if (carried(player, frequency).isEmpty()) return null;
        var bridge = Locatables.quantumNetworkBridges().get(player.serverLevel(), frequency);
        var node = bridge == null ? null : bridge.getActionableNode();
        var grid = node == null ? null : node.getGrid();
        if (grid == null) return null;
        return new TerminalConnection(frequency, grid, grid.getStorageService().getInventory(), IActionSource.ofPlayer(player, bridge), bridge);
    }

    /**
     * The carried singularity of the frequency, from the inventory first and then Curios; EMPTY
     * when there is none.
     */
    public static ItemStack carried(Player player, long frequency) {
        var inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            var stack = inventory.getItem(slot);
            if (matches(stack, frequency)) return stack;
        }
        return MOD.CURIOS.isLoaded() ? CuriosTerminalSingularities.find(player, frequency) : ItemStack.EMPTY;
    }

    /**
     * Adds the stack's frequency when it is an entangled singularity.
     */
    public static void add(ItemStack stack, LongSet frequencies) {
        var frequency = stack.get(AEComponents.ENTANGLED_SINGULARITY_ID);
        if (frequency != null && AEItems.QUANTUM_ENTANGLED_SINGULARITY.is(stack)) frequencies.add(frequency.longValue());
    }

    public static boolean matches(ItemStack stack, long frequency) {
        var id = stack.get(AEComponents.ENTANGLED_SINGULARITY_ID);
        return id != null && id == frequency && AEItems.QUANTUM_ENTANGLED_SINGULARITY.is(stack);
    }
}
