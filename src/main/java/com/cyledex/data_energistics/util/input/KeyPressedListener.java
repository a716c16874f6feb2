package com.cyledex.data_energistics.util.input;

import net.minecraft.server.level.ServerPlayer;

/**
 * Receives a player's key state changes on the server.
 */
@FunctionalInterface
public interface KeyPressedListener {
    /**
     * Parameter down carries the mapping's new state for that player.
     */
    void onKeyPressed(ServerPlayer player, SyncedKeyMapping mapping, boolean down);
}
