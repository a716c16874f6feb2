/*
 * Holds one player's server-side terminal state and drives it each tick. tick settles pending
 * returns every 20 ticks, keeps the session and any AE2 menu visit consistent, and sends
 * pick-block and restock state only when it changes. It resolves a network connection only when a
 * visible session, the magnet or maintenance needs one. connection charges 22.5 AE once per server
 * tick and caches the paid grid, so callers later in the same tick reuse that charge. Session ids
 * are kept in openedSessions, so each id opens a session at most once.
 */
package com.cyledex.data_energistics.common.terminal.player.session;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.IGrid;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.api.research.ResearchAccess;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalPickBlockStatePayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalRestockStatePayload;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalQuantumAccess;
import com.cyledex.data_energistics.common.terminal.player.magnet.TerminalRestockSupply;
import com.cyledex.data_energistics.common.terminal.player.maintenance.TerminalMaintenanceTicker;
import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalPlayerState;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalNetworkStorage;
import com.cyledex.data_energistics.data.research.PlayerTerminalResearch;
import com.cyledex.data_energistics.util.FastUtilCollections;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

public final class TerminalPlayerRuntime {
    private final ServerPlayer player;
    private final TerminalPlayerState state;
    private final TerminalMaintenanceTicker maintenance = new TerminalMaintenanceTicker();
    private @Nullable TerminalSession session;
    private @Nullable IGrid paidGrid;
    /**
     * Starts at -1 so the first call never matches a real server tick count.
     */
    private int paidTick = -1;
    /**
     * Null means nothing has been sent yet, which forces the first send.
     */
    private @Nullable Boolean sentPickBlock;
    /**
     * An empty start means nothing is sent until there is a non-empty list to report.
     */
    private ObjectList<GenericStack> sentRestock = ObjectList.of();
    /**
     * Never cleared, so reopening an id already seen is ignored for the runtime's lifetime.
     */
    private final ObjectSet<UUID> openedSessions = new ObjectOpenHashSet<>();

    public TerminalPlayerRuntime(ServerPlayer player, TerminalPlayerState state) {
        this.player = player;
        this.state = state;
    }

    public TerminalPlayerState state() {
        return state;
    }

    public @Nullable TerminalSession session() {
        return session;
    }

    /**
     * A repeated id does nothing; a new id closes the current session before replacing it.
     */
    public void open(UUID id) {
        if (!openedSessions.add(id)) return;
        close();
        session = new TerminalSession(player, id);
    }

    public void close() {
        if (session != null) session.close();
        session = null;
    }

    public @Nullable TerminalConnection connection() {
        var connection = TerminalQuantumAccess.resolve(player);
        if (connection == null) return null;
        int tick = player.server.getTickCount();
        // Later calls in the same tick succeed only if they resolve to the grid already paid. A
        // failed charge leaves paidGrid null, so the rest of that tick returns null without
        // charging again.
        if (paidTick == tick) return paidGrid == connection.grid() ? connection : null;
        paidTick = tick;
        paidGrid = null;
        // Pending returns for this connection are refunded before the new charge is taken.
        TerminalNetworkStorage.refund(connection, state);
        var energy = connection.grid().getEnergyService();
        // The 1e-07 tolerance keeps float rounding, such as 22.49999999 available, from rejecting
        // a full charge.
        if (energy.extractAEPower(22.5, Actionable.SIMULATE, PowerMultiplier.ONE)
                + 1e-07 < 22.5) return null;
        double consumed = energy.extractAEPower(22.5, Actionable.MODULATE, PowerMultiplier.ONE);
        // The extracted amount must be finite and within [0, 22.5000001]; anything else throws.
        if (!Double.isFinite(consumed) || consumed < 0
                || consumed > 22.5000001)
            throw new IllegalStateException("Invalid terminal connection energy charge");
        // A partial extraction, for example 10 AE, is recorded as an energy return for this
        // frequency to be refunded later, and no connection is returned.
        if (consumed + 1e-07 < 22.5) {
            if (consumed > 0) state.returns().energy(connection.frequency(), consumed);
            return null;
        }
        paidGrid = connection.grid();
        return connection;
    }

    public void tick() {
        // Runs every 20 player ticks, once a second at normal tick rate.
        if (player.tickCount % 20 == 0) settleReturns();
        if (session != null) {
            // A closed AE2 submenu brings back the parent before the session's validity is judged.
            TerminalAeNavigation.restoreClosed(player, session);
            if (!session.valid(player)) close();
        }
        boolean hasTerminal = ResearchAccess.hasPlayerUpgrade(player, PlayerTerminalResearch.TERMINAL);
        boolean hasMagnet = hasTerminal && ResearchAccess.hasPlayerUpgrade(player, PlayerTerminalResearch.MAGNET);
        var pickBlock = hasTerminal && state.magnet().pickBlock();
        if (sentPickBlock == null || sentPickBlock != pickBlock) {
            PacketDistributor.sendToPlayer(player, new TerminalPickBlockStatePayload(pickBlock));
            sentPickBlock = pickBlock;
        }
        // Without the terminal, or when dead, restock is cleared and maintenance still ticks with
        // no connection.
        if (!hasTerminal || !player.isAlive()) {
            syncRestock(null);
            maintenance.tick(player, state.maintenance(), null);
            return;
        }
        boolean magnetActive = state.magnet().active(hasMagnet);
        // A connection, and with it the energy charge, is requested only when something here needs
        // the network.
        boolean needsNetwork = session != null && session.visible()
                || magnetActive || state.maintenance().active();
        var connection = needsNetwork ? connection() : null;
        maintenance.tick(player, state.maintenance(), connection);
        // Navigation runs before the session, so a lost or changed connection returns the player
        // to the parent menu first.
        if (session != null) TerminalAeNavigation.tick(player, session, connection);
        if (session != null) session.tick(player, this, connection);
        if (magnetActive) TerminalMagnetTicker.tick(player, state, hasMagnet);
        syncRestock(connection);
        if (session != null && player.tickCount % 5 == 0) session.send(player, this, connection);
    }

    /**
     * Lists the network amounts for eligible hotbar and offhand items and sends the list only when
     * it differs from the last one. When restock is active the list is rebuilt only every 5th
     * tick. When inactive it is empty, so the client is cleared once.
     */
    private void syncRestock(@Nullable TerminalConnection connection) {
        var next = new ObjectArrayList<GenericStack>();
        if (state.magnet().restock() && connection != null && !player.isCreative() && !player.isSpectator()) {
            if (player.tickCount % 5 != 0) return;
            var grid = connection.grid();
            var cached = grid.getStorageService().getCachedInventory();
            // The linked set drops duplicate keys while keeping hotbar-then-offhand order, so
            // equal inventories give equal lists.
            var requested = new ObjectLinkedOpenHashSet<AEItemKey>();
            for (var slot = 0; slot < 9; ++slot) addRestockKey(requested, player.getInventory().getItem(slot));
            addRestockKey(requested, player.getOffhandItem());
            for (var key : requested) {
                // Keys the network holds none of are left out.
                long available = cached.get(key);
                if (available > 0) next.add(new GenericStack(key, available));
            }
        }
        if (!next.equals(sentRestock)) {
            PacketDistributor.sendToPlayer(player, new TerminalRestockStatePayload(next));
            sentRestock = FastUtilCollections.immutableList(next);
        }
    }

    private static void addRestockKey(ObjectSet<AEItemKey> keys, ItemStack stack) {
        if (TerminalRestockSupply.eligible(stack)) keys.add(AEItemKey.of(stack));
    }

    public TerminalMaintenanceTicker maintenance() {
        return maintenance;
    }

    public void shutdown() {
        close();
        maintenance.close();
    }

    /**
     * Tries a refund for each frequency with pending returns, plus the payment frequency when an
     * anvil payment is pending; frequencies that don't resolve are retried on a later pass.
     */
    private void settleReturns() {
        for (long frequency : state.returns().frequencies()) {
            var connection = TerminalQuantumAccess.resolve(player, frequency);
            if (connection != null) TerminalNetworkStorage.refund(connection, state);
        }
        if (state.anvilPayment().pending()) {
            var connection = TerminalQuantumAccess.resolve(player, state.paymentFrequency());
            if (connection != null) TerminalNetworkStorage.refund(connection, state);
        }
    }
}
