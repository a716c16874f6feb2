// Stand-in for LDLib2's RPCSender: who sent a remote call, the server or a client's player.
package com.lowdragmc.lowdraglib2.syncdata.rpc;

import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

public final class RPCSender {
    private static final RPCSender SERVER = new RPCSender(null);

    private final @Nullable ServerPlayer player;

    private RPCSender(@Nullable ServerPlayer player) {
        this.player = player;
    }

    public static RPCSender ofServer() {
        return SERVER;
    }

    public static RPCSender ofClient(ServerPlayer player) {
        return new RPCSender(player);
    }

    public boolean isServer() {
        return player == null;
    }

    public ServerPlayer asPlayer() {
        if (player == null)
            throw new IllegalStateException("The sender is the server");
        return player;
    }
}
