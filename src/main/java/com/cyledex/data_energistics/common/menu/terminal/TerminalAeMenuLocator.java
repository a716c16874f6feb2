/*
 * Identifies an AE menu opened from a player terminal session by session id and quantum frequency,
 * so AE2 can send it to the client and resolve its host again. register installs the network codec
 * for this locator and for the pick-block one. locate builds a TerminalAeMenuHost only while the
 * player carries the matching item and, on the server, the session still yields a connection.
 * matches lets session code tell whether an open menu belongs to a given session.
 */
package com.cyledex.data_energistics.common.menu.terminal;

import appeng.api.implementations.menuobjects.ItemMenuHost;
import appeng.menu.AEBaseMenu;
import appeng.menu.locator.ItemMenuHostLocator;
import appeng.menu.locator.MenuHostLocator;
import appeng.menu.locator.MenuLocators;

import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalQuantumAccess;
import com.cyledex.data_energistics.common.terminal.player.session.TerminalAeNavigation;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

public record TerminalAeMenuLocator(UUID sessionId, long frequency) implements ItemMenuHostLocator {

    public static boolean matches(AbstractContainerMenu menu, UUID sessionId) {
        if (menu instanceof AEBaseMenu aeMenu) {
            MenuHostLocator locator = aeMenu.getLocator();
            // Some AE menus leave their own locator unset, so the locator is read from the item
            // host they target instead.
            if (locator == null && aeMenu.getTarget() instanceof ItemMenuHost<?> host) {
                locator = host.getLocator();
            }
            return locator instanceof TerminalAeMenuLocator terminalLocator
                && terminalLocator.sessionId().equals(sessionId);
        }
        return false;
    }

    public static void register() {
        // Registering the pick-block locator here means this single call sets up both codecs.
        TerminalPickBlockMenuLocator.register();
        MenuLocators.register(
            TerminalAeMenuLocator.class,
            (locator, buffer) -> {
                // The codec writes the UUID and then the long; the decoder below must read them in
                // the same order.
                buffer.writeUUID(locator.sessionId());
                buffer.writeLong(locator.frequency());
            },
            buffer -> new TerminalAeMenuLocator(buffer.readUUID(), buffer.readLong()));
    }

    @Override
    public <T> @Nullable T locate(Player player, Class<T> hostInterface) {
        if (locateItem(player).isEmpty()) {
            return null;
        }

        TerminalConnection connection = player instanceof ServerPlayer serverPlayer
            ? TerminalAeNavigation.connection(serverPlayer, this.sessionId, this.frequency)
            : null;
        // The server refuses to build a host without a live connection, while clients go on with a
        // null one and see an empty inventory.
        if (!player.level().isClientSide() && connection == null) {
            return null;
        }

        TerminalAeMenuHost host = new TerminalAeMenuHost(
            player,
            this,
            connection,
            () -> player instanceof ServerPlayer serverPlayer
                && TerminalAeNavigation.connection(serverPlayer, this.sessionId, this.frequency) != null,
            TerminalAeNavigation::resume);
        // Only interfaces the host implements, such as ITerminalHost or IActionHost, are returned;
        // any other requested type yields null.
        return hostInterface.isInstance(host) ? hostInterface.cast(host) : null;
    }

    @Override
    public ItemStack locateItem(Player player) {
        return TerminalQuantumAccess.carried(player, this.frequency);
    }

    public @Nullable BlockHitResult hitResult() {
        return null;
    }
}
