/*
 * Adapts a player terminal connection to AE2's item menu host, terminal host and action host
 * interfaces, so AE terminal menus can run against a remote grid. The host is tied to the quantum
 * entangled singularity item and takes its storage and actionable node from the connection. When
 * the connection is null, as it is on the client, it falls back to an empty inventory and no node.
 * On the server, validity comes from a supplied check, and returning to the main menu hands the
 * server player to a supplied callback.
 */
package com.cyledex.data_energistics.common.menu.terminal;

import appeng.api.implementations.menuobjects.ItemMenuHost;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.storage.ILinkStatus;
import appeng.api.storage.ITerminalHost;
import appeng.api.storage.MEStorage;
import appeng.api.util.IConfigManager;
import appeng.api.util.IConfigManagerListener;
import appeng.core.definitions.AEItems;
import appeng.me.storage.NullInventory;
import appeng.menu.ISubMenu;
import appeng.menu.locator.ItemMenuHostLocator;
import appeng.util.ConfigManager;

import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

final class TerminalAeMenuHost extends ItemMenuHost<Item> implements ITerminalHost, IActionHost {
    private final @Nullable TerminalConnection connection;
    private final BooleanSupplier validConnection;
    private final Consumer<ServerPlayer> returnToParent;
    private final IConfigManager settings;

    TerminalAeMenuHost(Player player, ItemMenuHostLocator locator, @Nullable TerminalConnection connection,
                       BooleanSupplier validConnection, Consumer<ServerPlayer> returnToParent) {
        super(AEItems.QUANTUM_ENTANGLED_SINGULARITY.asItem(), player, locator);
        // Settings live only in this host object and have no change listener attached.
        this.settings = new ConfigManager((IConfigManagerListener) null);
        this.connection = connection;
        this.validConnection = validConnection;
        this.returnToParent = returnToParent;
    }

    @Override
    public boolean isValid() {
        // On the server the supplied check decides validity, so it tracks whether the connection
        // still resolves; clients use the parent's item-based check.
        if (this.getPlayer() instanceof ServerPlayer) {
            return this.validConnection.getAsBoolean();
        }
        return super.isValid();
    }

    public @Nullable IGridNode getActionableNode() {
        return this.connection == null ? null : this.connection.host().getActionableNode();
    }

    public MEStorage getInventory() {
        return this.connection == null ? NullInventory.of() : this.connection.storage();
    }

    public ILinkStatus getLinkStatus() {
        // Link status follows isValid, so on the server it reports disconnected as soon as the
        // supplied connection check fails.
        return this.isValid() ? ILinkStatus.ofConnected() : ILinkStatus.ofDisconnected();
    }

    public IConfigManager getConfigManager() {
        return this.settings;
    }

    public ItemStack getMainMenuIcon() {
        // Copies a single item so that setting the custom name does not change the stack the
        // player carries.
        ItemStack stack = this.getItemStack().copyWithCount(1);
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable("gui.data_energistics.player_terminal.title"));
        return stack;
    }

    public void returnToMainMenu(Player player, ISubMenu subMenu) {
        // Calls from the client are ignored; only a server player is passed to the parent-return
        // callback.
        if (player instanceof ServerPlayer serverPlayer) {
            this.returnToParent.accept(serverPlayer);
        }
    }
}
