/*
 * Coordinates opening and closing the sub UIs of one host menu, using a generation number per key
 * so that crossing requests and answers settle correctly. On the client, requestOpen or a
 * session's requestClose sends a request payload. The server's handleRequest assigns or checks a
 * generation and replies, and the client's handleResponse then opens or closes a Session. Each
 * Session is the context a provider builds its window with, collecting rollback tasks for a failed
 * build and close tasks for a normal close. Both sides use the providers map; the server also uses
 * openGenerations and nextGeneration, and the client uses sessions and latestGenerations.
 */
package com.cyledex.data_energistics.api.gui.host.window;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.gui.host.protocol.HostUiKey;
import com.cyledex.data_energistics.api.gui.host.protocol.HostUiOperation;
import com.cyledex.data_energistics.common.network.packets.ui.HostUiRequestPayload;
import com.cyledex.data_energistics.common.network.packets.ui.HostUiResponsePayload;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * 一个 host session（一个打开的 host menu）的子 UI coordinator，客户端和服务端各有一个。
 *
 * <p>The server decides: each OPEN it accepts starts a new generation of that key's session, and
 * a CLOSE is accepted only for the generation that is open. The client creates the window when
 * the OPEN response arrives and ignores a response older than the latest generation it saw for
 * the key, or a CLOSE for a generation it no longer shows.</p>
 */
public final class HostUiCoordinator {
    private final int containerId;
    /**
     * Keyed by provider.key(), so a later provider with the same key replaces an earlier one. The
     * LinkedHashMap keeps registration order.
     */
    private final Map<HostUiKey, HostSubUiProvider> providers = new LinkedHashMap<>();

    /** Server: the generation open per key, and the next one to hand out. */
    private final Object2LongMap<HostUiKey> openGenerations = new Object2LongOpenHashMap<>();
    /**
     * Starts at 1 because getLong on the client map returns 0 for a key it has never seen, so the
     * first real generation always beats that default.
     */
    private long nextGeneration = 1L;

    /** Client: the shown sessions, back to front, and the latest generation seen per key. */
    private final Map<HostUiKey, Session> sessions = new LinkedHashMap<>();
    private final Object2LongMap<HostUiKey> latestGenerations = new Object2LongOpenHashMap<>();

    /**
     * @param containerId 所属 host menu 的 container id
     * @param providers   此 host 可打开的子 UI
     */
    public HostUiCoordinator(int containerId, Iterable<? extends HostSubUiProvider> providers) {
        this.containerId = containerId;
        for (HostSubUiProvider provider : providers) {
            this.providers.put(provider.key(), provider);
        }
    }

    /**
     * Client: asks the server to open the key's sub UI.
     *
     * @return false when this host has no provider for the key
     */
    public boolean requestOpen(HostUiKey key) {
        if (!providers.containsKey(key)) {
            return false;
        }
        // Sends generation 0 because the server assigns the real number in its OPEN answer.
        // Nothing is shown until that answer arrives.
        PacketDistributor.sendToServer(new HostUiRequestPayload(containerId, HostUiOperation.OPEN, key, 0L));
        return true;
    }

    /**
     * Client: asks the server to close the key's shown sub UI.
     *
     * @return false when no sub UI of the key is shown
     */
    public boolean requestClose(HostUiKey key) {
        Session session = sessions.get(key);
        // Closing goes through the session, which refuses once it is no longer the current one for
        // its key.
        return session != null && session.requestClose();
    }

    /**
     * @return 当前显示的子 UI，从后到前
     */
    public List<HostSubUi> openUis() {
        List<HostSubUi> open = new ArrayList<>();
        for (Session session : sessions.values()) {
            if (session.ui != null) {
                open.add(session.ui);
            }
        }
        return open;
    }

    /**
     * Server: a request of the player whose host menu this is. Keys without a provider and
     * CLOSE requests for a generation that is not open are ignored.
     */
    public void handleRequest(ServerPlayer player, HostUiOperation operation, HostUiKey key, long generation) {
        if (!providers.containsKey(key)) {
            Data_Energistics.LOGGER.warn("Ignoring host UI request for unknown key {} from {}", key.id(), player.getGameProfile().getName());
            return;
        }
        switch (operation) {
            case OPEN -> {
                // An OPEN is always accepted, even while the key is already open, and it replaces
                // the stored generation. For example, if an open gets 3 and a reopen gets 4, a
                // later CLOSE naming 3 is dropped.
                long opened = nextGeneration++;
                openGenerations.put(key, opened);
                PacketDistributor.sendToPlayer(player, new HostUiResponsePayload(containerId, HostUiOperation.OPEN, key, opened));
            }
            case CLOSE -> {
                // Rejects an absent key as well as a mismatch, so a CLOSE naming 0 for a key never
                // opened does nothing even though getLong would also return 0.
                if (!openGenerations.containsKey(key) || openGenerations.getLong(key) != generation) {
                    return;
                }
                openGenerations.removeLong(key);
                PacketDistributor.sendToPlayer(player, new HostUiResponsePayload(containerId, HostUiOperation.CLOSE, key, generation));
            }
        }
    }

    /**
     * Client: the server's answer. An OPEN replaces the key's shown session; stale answers are
     * ignored.
     */
    public void handleResponse(HostUiOperation operation, HostUiKey key, long generation) {
        switch (operation) {
            case OPEN -> {
                // Relies on getLong returning 0 for an unseen key, so the first OPEN (generation 1
                // or more) passes. If 6 has already been seen, an answer carrying 5 is dropped.
                if (generation <= latestGenerations.getLong(key)) {
                    return;
                }
                latestGenerations.put(key, generation);
                Session previous = sessions.get(key);
                if (previous != null) {
                    // Closes the older window first, so its close tasks run before the replacement
                    // is created under the same key.
                    previous.close();
                }
                open(key, generation);
            }
            case CLOSE -> {
                Session session = sessions.get(key);
                // Matching the generation keeps a late CLOSE meant for a replaced window from
                // shutting the newer one.
                if (session != null && session.generation == generation) {
                    session.close();
                }
            }
        }
    }

    /**
     * Client: the host closed, so every shown sub UI closes with it.
     */
    public void closeAll() {
        // Iterates over a copy because each close removes its session from the map.
        for (Session session : new ArrayList<>(sessions.values())) {
            session.close();
        }
    }

    private void open(HostUiKey key, long generation) {
        HostSubUiProvider provider = providers.get(key);
        // A response for a key this host has no provider for creates nothing.
        if (provider == null) {
            return;
        }
        Session session = new Session(key, generation);
        // Registers the session before create runs, so canSendServerAction and requestFront
        // already treat it as current while the provider builds.
        sessions.put(key, session);
        try {
            session.ui = provider.create(session);
        } catch (RuntimeException failure) {
            // The window never showed: undo what the provider set up and let the server close
            // the generation it opened.
            sessions.remove(key);
            // Close tasks do not run here; only the rollback tasks registered during the failed
            // create undo its work.
            session.rollbackTasks.forEach(Runnable::run);
            // Sending CLOSE with this generation clears the server's openGenerations entry, which
            // would otherwise stay recorded as open.
            PacketDistributor.sendToServer(new HostUiRequestPayload(containerId, HostUiOperation.CLOSE, key, generation));
            Data_Energistics.LOGGER.error("Host sub UI {} failed to open", key.id(), failure);
        }
    }

    /**
     * Acts both as the context a provider builds with and as the client's record of one shown
     * window. Its key and generation identify it.
     */
    private final class Session implements HostSubUiContext {
        private final HostUiKey key;
        private final long generation;
        private final List<Runnable> rollbackTasks = new ArrayList<>();
        private final List<Runnable> closeTasks = new ArrayList<>();
        private @Nullable HostSubUi ui;

        private Session(HostUiKey key, long generation) {
            this.key = key;
            this.generation = generation;
        }

        @Override
        public HostUiKey key() {
            return key;
        }

        @Override
        public long generation() {
            return generation;
        }

        @Override
        public HostSubUiRoot createRoot() {
            return new HostSubUiRoot();
        }

        @Override
        public void onCreationRollback(Runnable task) {
            rollbackTasks.add(task);
        }

        @Override
        public void onClose(Runnable task) {
            closeTasks.add(task);
        }

        @Override
        public boolean requestClose() {
            if (!canSendServerAction()) {
                return false;
            }
            PacketDistributor.sendToServer(new HostUiRequestPayload(containerId, HostUiOperation.CLOSE, key, generation));
            return true;
        }

        @Override
        public boolean requestFront() {
            // Only the session currently mapped for its key may move itself.
            if (sessions.get(key) != this) {
                return false;
            }
            // Re-inserting moves the session to the end, the front of the back-to-front order.
            sessions.remove(key);
            sessions.put(key, this);
            return true;
        }

        @Override
        public boolean canSendServerAction() {
            // Checks identity, so a session that was replaced by a newer OPEN or already closed
            // can no longer send requests.
            return sessions.get(key) == this;
        }

        private void close() {
            // remove(key, this) removes only while this session is still the mapped one, so
            // closing twice or closing a replaced session runs no close tasks.
            if (sessions.remove(key, this)) {
                closeTasks.forEach(Runnable::run);
            }
        }
    }
}
