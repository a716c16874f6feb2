/*
 * Tracks, per player, a short trip from a terminal menu into an AE2 menu (crafting status, craft
 * amount, craft confirm or pattern provider menus) and brings the player back to the terminal menu
 * afterwards. begin stores a Visit holding the current menu as the parent, tells the client to
 * suspend, swaps the player to the inventory menu and runs the open callback with a locator built
 * from the session id and connection frequency. While the visit lasts, tick and suspended check
 * that the player is still in a matching menu and that the parent is still usable. resume and
 * restoreClosed end the visit by restoring the parent and sending "resume", while abandon closes
 * both menus and sends "abort". VISITS is a static map keyed by player UUID, so a player can have
 * at most one active visit.
 */
package com.cyledex.data_energistics.common.terminal.player.session;

import appeng.api.implementations.menuobjects.ItemMenuHost;
import appeng.api.networking.security.IActionHost;
import appeng.api.parts.IPartHost;
import appeng.api.stacks.AEKey;
import appeng.helpers.ICraftingGridMenu;
import appeng.helpers.patternprovider.PatternContainer;
import appeng.menu.AEBaseMenu;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuHostLocator;
import appeng.menu.me.crafting.CraftAmountMenu;
import appeng.menu.me.crafting.CraftConfirmMenu;
import appeng.menu.me.crafting.CraftingStatusMenu;
import appeng.parts.AEBasePart;

import com.cyledex.data_energistics.api.research.ResearchAccess;
import com.cyledex.data_energistics.common.menu.patternprovider.PatternProviderMenuOpenHelper;
import com.cyledex.data_energistics.common.menu.terminal.TerminalAeMenuLocator;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalNavigationPayload;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.data.research.PlayerTerminalResearch;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

public final class TerminalAeNavigation {
    /**
     * One entry per player UUID. Each ending path removes the entry before the parent is restored
     * or closed, so later lookups during that work find no visit.
     */
    private static final Object2ObjectMap<UUID, Visit> VISITS = new Object2ObjectOpenHashMap<>();

    private TerminalAeNavigation() {}

    /**
     * Opens the crafting status menu through the terminal locator; if begin fails, the parent is
     * restored and the exception is rethrown.
     */
    static void open(ServerPlayer player, TerminalSession session, TerminalConnection connection) {
        begin(player, session, connection, locator -> MenuOpener.open(CraftingStatusMenu.TYPE, player, locator));
    }

    /**
     * Opens the craft amount menu for what, starting with its amount per unit as the quantity.
     */
    static void openCrafting(ServerPlayer player, TerminalSession session, TerminalConnection connection, AEKey what) {
        begin(player, session, connection,
                locator -> CraftAmountMenu.open(player, locator, what, what.getAmountPerUnit()));
    }

    /**
     * Opens craft confirm for the given autocraft entries, with the action host resolved through
     * the same locator.
     */
    static void openCraftingList(ServerPlayer player, TerminalSession session, TerminalConnection connection,
                                 ObjectList<ICraftingGridMenu.AutoCraftEntry> entries) {
        begin(player, session, connection,
                locator -> CraftConfirmMenu.openWithCraftingList(locator.locate(player, IActionHost.class), player,
                        locator, entries));
    }

    private static void begin(ServerPlayer player, TerminalSession session, TerminalConnection connection,
                              Consumer<TerminalAeMenuLocator> open) {
        begin(player, session, connection, false, open);
    }

    /**
     * Returns false when no provider menu was opened; in that case the parent has already been
     * restored.
     */
    static boolean openProvider(ServerPlayer player, TerminalSession session, TerminalConnection connection,
                                ObjectList<PatternContainer> targets) {
        return begin(player, session, connection, true,
                locator -> PatternProviderMenuOpenHelper.openProviderMenus(targets, player));
    }

    private static boolean begin(ServerPlayer player, TerminalSession session, TerminalConnection connection,
                                 boolean provider, Consumer<TerminalAeMenuLocator> open) {
        // A second visit before the first ends is an error, rather than a silent overwrite of the
        // stored parent.
        if (VISITS.containsKey(player.getUUID()))
            throw new IllegalStateException("An AE2 menu visit is already active");
        // Visit captures player.containerMenu as the parent, so it must be built before the menu
        // is swapped below.
        var visit = new Visit(player, session, connection, provider);
        VISITS.put(player.getUUID(), visit);
        session.nativeVisitStarted();
        send(visit, provider ? "suspend_provider" : "suspend");
        // Starting from the inventory menu lets the code tell afterwards whether the callback
        // actually opened anything.
        player.containerMenu = player.inventoryMenu;
        try {
            var locator = new TerminalAeMenuLocator(session.id(), connection.frequency());
            open.accept(locator);
            // For provider visits, an unchanged inventory menu means no provider menu opened; this
            // is reported as false instead of being thrown.
            if (provider && player.containerMenu == player.inventoryMenu) {
                VISITS.remove(player.getUUID());
                restoreParent(visit);
                return false;
            }
            if (provider) {
                // The provider menu and its AE2 locator are recorded so matches can recognise it.
                // A non-AE2 menu gets no locator and is matched only by identity.
                visit.nativeMenu = player.containerMenu;
                visit.providerLocator = player.containerMenu instanceof AEBaseMenu menu ? menu.getLocator() : null;
                session.nativeOpened(player.containerMenu.containerId);
            }
            // For non-provider visits, this call is also where nativeMenu is first recorded and
            // the session learns the container id.
            if (!suspended(player, session))
                throw new IllegalStateException("AE2 could not open the terminal submenu");
            return true;
        } catch (RuntimeException e) {
            VISITS.remove(player.getUUID());
            // Close whatever menu was opened before restoring the parent menu.
            if (player.containerMenu != player.inventoryMenu)
                player.containerMenu.removed(player);
            player.containerMenu = visit.parent;
            session.nativeReturned(player);
            send(visit, "resume");
            visit.parent.sendAllDataToRemote();
            throw e;
        }
    }

    /**
     * Returns the visit's connection only when both the session id and the frequency match;
     * otherwise, or with no visit, it returns null.
     */
    public static @Nullable TerminalConnection connection(ServerPlayer player, UUID session, long frequency) {
        if (!VISITS.containsKey(player.getUUID())) return null;
        var visit = VISITS.get(player.getUUID());
        return visit.session.id().equals(session) && visit.connection.frequency() == frequency
                ? visit.connection : null;
    }

    /**
     * True only for a visit owned by this exact session object while the current menu matches. If
     * AE2 swapped in a different matching menu, that menu is recorded and its container id is
     * reported to the session.
     */
    static boolean suspended(ServerPlayer player, TerminalSession session) {
        if (!VISITS.containsKey(player.getUUID())) return false;
        var visit = VISITS.get(player.getUUID());
        if (visit.session != session || !matches(visit, player.containerMenu)) return false;
        if (visit.nativeMenu != player.containerMenu) {
            visit.nativeMenu = player.containerMenu;
            session.nativeOpened(player.containerMenu.containerId);
        }
        return true;
    }

    /**
     * Abandons the visit if the player left the AE2 menu or the parent became unusable. Resumes to
     * the parent if the connection is gone or now points at a different grid or frequency.
     */
    static void tick(ServerPlayer player, TerminalSession session, @Nullable TerminalConnection connection) {
        if (!VISITS.containsKey(player.getUUID())) return;
        var visit = VISITS.get(player.getUUID());

        if (!suspended(player, session)) {
            // Passing the visit's own session id means the requester check inside abandon always
            // passes here.
            abandon(player.getUUID(), visit.session.id());
            return;
        }

        if (!parentValid(visit)) {
            abandon(player.getUUID(), visit.session.id());
            return;
        }

        if (connection == null || connection.grid() != visit.connection.grid()
            || connection.frequency() != visit.connection.frequency()) {
            resume(player);
        }
    }

    /**
     * Handles an AE2 menu that was opened and has since been closed, leaving the player on the
     * inventory menu. The nativeMenu null check skips visits whose submenu was never recorded.
     */
    static void restoreClosed(ServerPlayer player, TerminalSession session) {
        if (!VISITS.containsKey(player.getUUID())) return;
        var visit = VISITS.get(player.getUUID());
        if (visit.session != session || visit.nativeMenu == null || player.containerMenu != player.inventoryMenu) return;
        if (!parentValid(visit)) {
            abandon(player.getUUID(), session.id());
            return;
        }
        VISITS.remove(player.getUUID());
        restoreParent(visit);
    }

    /**
     * Returns the player from a valid AE2 menu to the parent. If the visit no longer holds, it is
     * abandoned instead.
     */
    public static void resume(ServerPlayer player) {
        if (!VISITS.containsKey(player.getUUID())) return;
        var visit = VISITS.get(player.getUUID());
        if (!suspended(player, visit.session) || !parentValid(visit)) {
            abandon(player.getUUID(), visit.session.id());
            return;
        }
        VISITS.remove(player.getUUID());
        var nativeMenu = player.containerMenu;
        nativeMenu.removed(player);
        // The menu is swapped out directly, so the close event has to be posted here.
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(player, nativeMenu));
        restoreParent(visit);
    }

    /**
     * Callers remove the visit from VISITS first. The parent's full data is resent after the
     * client is told to resume, so the client's view of it is current.
     */
    private static void restoreParent(Visit visit) {
        visit.player.containerMenu = visit.parent;
        visit.session.nativeReturned(visit.player);
        send(visit, "resume");
        visit.parent.sendAllDataToRemote();
    }

    /**
     * Only the session that owns the visit can abandon it. The AE2 menu is closed if still open,
     * and the parent is also closed with a Close event, so the player is not returned to it.
     */
    static void abandon(UUID playerId, UUID requester) {
        if (!VISITS.containsKey(playerId)) return;
        var visit = VISITS.get(playerId);
        if (!visit.session.id().equals(requester)) return;
        VISITS.remove(playerId);
        if (matches(visit, visit.player.containerMenu)) visit.player.closeContainer();
        visit.parent.removed(visit.player);
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(visit.player, visit.parent));
        send(visit, "abort");
    }

    /**
     * For AE2 parents, checks that the host still exists: a part must still sit on the same side
     * of an in-world host, a block entity must be unremoved in a present chunk at its position,
     * and an item host must be valid. Every parent also needs a live, non-spectator player,
     * stillValid, and the terminal research.
     */
    private static boolean parentValid(Visit visit) {
        if (visit.parent instanceof AEBaseMenu menu) {
            var target = menu.getTarget();
            if (target instanceof AEBasePart part) {
                IPartHost host = part.getHost();
                if (host == null || !host.isInWorld() || host.getPart(part.getSide()) != part) return false;
            } else if (target instanceof BlockEntity host) {
                Level level = host.getLevel();
                BlockPos position = host.getBlockPos();
                // Shifting by 4 turns block coordinates into chunk coordinates; for example, x =
                // 37 gives chunk 2 and x = -1 gives chunk -1.
                if (host.isRemoved() || level == null
                        || !level.getChunkSource().hasChunk(position.getX() >> 4, position.getZ() >> 4)
                        || level.getBlockEntity(position) != host) return false;
            } else if (target instanceof ItemMenuHost<?> host && !host.isValid()) {
                return false;
            }
        }
        return visit.player.isAlive() && !visit.player.isSpectator()
                && visit.parent.stillValid(visit.player)
                && ResearchAccess.hasPlayerUpgrade(visit.player, PlayerTerminalResearch.TERMINAL);
    }

    /**
     * Provider visits match the recorded menu or any AE2 menu with an equal locator (&& binds
     * tighter than ||). Other visits match through the terminal locator's session id.
     */
    private static boolean matches(Visit visit, AbstractContainerMenu menu) {
        return visit.provider
                ? menu == visit.nativeMenu || visit.providerLocator != null && menu instanceof AEBaseMenu base
                && Objects.equals(visit.providerLocator, base.getLocator())
                : TerminalAeMenuLocator.matches(menu, visit.session.id());
    }

    /**
     * The phase is one of "suspend", "suspend_provider", "resume" or "abort", sent with the
     * parent's container id so the client knows which menu to act on.
     */
    private static void send(Visit visit, String phase) {
        PacketDistributor.sendToPlayer(visit.player,
                new TerminalNavigationPayload(visit.parent.containerId, visit.session.id(), phase));
    }

    /**
     * nativeMenu and providerLocator start null and are filled once the AE2 menu is known.
     */
    private static final class Visit {
        private final ServerPlayer player;
        private final TerminalSession session;
        private final AbstractContainerMenu parent;
        private final TerminalConnection connection;
        private final boolean provider;
        private @Nullable MenuHostLocator providerLocator;
        private @Nullable AbstractContainerMenu nativeMenu;

        private Visit(ServerPlayer player, TerminalSession session, TerminalConnection connection, boolean provider) {
            this.player = player;
            this.session = session;
            parent = player.containerMenu;
            this.connection = connection;
            this.provider = provider;
        }
    }
}
