/*
 * Locates the AE menu host for a pick-block terminal connection, keyed only by quantum frequency.
 * Its codec writes just the frequency and is registered from TerminalAeMenuLocator.register.
 * Validity compares the grid of the current pick-block connection with the grid captured when the
 * host was built. Returning to the main menu closes the player's container.
 */
package com.cyledex.data_energistics.common.menu.terminal;

import appeng.menu.locator.ItemMenuHostLocator;
import appeng.menu.locator.MenuLocators;

import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalQuantumAccess;
import com.cyledex.data_energistics.common.terminal.player.session.TerminalSessions;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public record TerminalPickBlockMenuLocator(long frequency) implements ItemMenuHostLocator {

    static void register() {
        MenuLocators.register(
            TerminalPickBlockMenuLocator.class,
            (locator, buffer) -> buffer.writeLong(locator.frequency()),
            buffer -> new TerminalPickBlockMenuLocator(buffer.readLong()));
    }

    @Override
    public <T> @Nullable T locate(Player player, Class<T> hostInterface) {
        if (locateItem(player).isEmpty()) {
            return null;
        }

        TerminalConnection connection = player instanceof ServerPlayer serverPlayer
            ? TerminalSessions.pickBlockConnection(serverPlayer, this.frequency)
            : null;
        // On the server a live pick-block connection is required; clients go on with a null
        // connection.
        if (!player.level().isClientSide() && connection == null) {
            return null;
        }

        TerminalAeMenuHost host = new TerminalAeMenuHost(
            player,
            this,
            connection,
            () -> player instanceof ServerPlayer serverPlayer && connectionMatches(serverPlayer, connection),
            ServerPlayer::closeContainer);
        return hostInterface.isInstance(host) ? hostInterface.cast(host) : null;
    }

    private boolean connectionMatches(ServerPlayer player, @Nullable TerminalConnection original) {
        TerminalConnection current = TerminalSessions.pickBlockConnection(player, this.frequency);
        // Grids are compared by reference, so a connection to a different grid on the same
        // frequency counts as invalid, and a null original never matches.
        return current != null && original != null && current.grid() == original.grid();
    }

    @Override
    public ItemStack locateItem(Player player) {
        return TerminalQuantumAccess.carried(player, this.frequency);
    }

    public @Nullable BlockHitResult hitResult() {
        return null;
    }
}
