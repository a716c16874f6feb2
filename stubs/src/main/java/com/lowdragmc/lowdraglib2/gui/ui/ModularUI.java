// Stand-in for LDLib2's ModularUI: a UI opened for a player, with its sync manager. Each side of an open menu holds
// one; the stand-in connection (connect) joins the client's and the server's, so RPC calls and synced values pass
// between them as LDLib2's menu packets would carry them.
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.sync.SyncValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public final class ModularUI {
    private static final Map<UIElement, ModularUI> BY_ROOT = new java.util.WeakHashMap<>();

    public final UI ui;
    public final Player player;
    public final SyncManager syncManager = new SyncManager();
    private @Nullable ModularUI remote;

    private ModularUI(UI ui, Player player) {
        this.ui = ui;
        this.player = player;
    }

    public static ModularUI of(UI ui, Player player) {
        ModularUI modularUI = new ModularUI(ui, player);
        BY_ROOT.put(ui.rootElement(), modularUI);
        return modularUI;
    }

    /** The stand-in connection: joins the client's and the server's UI of one menu. */
    public static void connect(ModularUI client, ModularUI server) {
        client.remote = server;
        server.remote = client;
    }

    /** Carries an RPC call of an element to the same element of the other side's UI. */
    public static void deliverRpc(UIElement element, int event, Object[] args) {
        List<Integer> path = new ArrayList<>();
        UIElement root = element;
        while (root.getParent() != null) {
            path.addFirst(root.getParent().getChildren().indexOf(root));
            root = root.getParent();
        }
        ModularUI from = BY_ROOT.get(root);
        if (from == null || from.remote == null) {
            return;
        }
        UIElement target = from.remote.ui.rootElement();
        for (int index : path) {
            target = target.getChildren().get(index);
        }
        target.getRPCEvents().get(event).handle(args);
    }

    /** The synced values of one side; detectAndSendChanges sends those that changed to the other side. */
    public final class SyncManager {
        private final Map<String, SyncValue<?>> values = new LinkedHashMap<>();

        public void registerSyncValue(SyncValue<?> value) {
            values.put(value.getName(), value);
        }

        public void detectAndSendChanges() {
            for (SyncValue<?> value : values.values()) {
                if (value.isToSync() && value.poll() && remote != null) {
                    SyncValue<?> other = remote.syncManager.values.get(value.getName());
                    if (other != null) {
                        other.receive(value.getValue());
                    }
                }
            }
        }
    }
}
