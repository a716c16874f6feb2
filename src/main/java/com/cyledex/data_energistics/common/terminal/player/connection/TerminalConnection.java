package com.cyledex.data_energistics.common.terminal.player.connection;

import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.storage.MEStorage;

/**
 * A player's resolved link to an ME grid through the quantum bridge of one singularity frequency.
 * Grids are compared by identity, so two connections reach the same network when their grids are
 * the same object.
 */
public record TerminalConnection(long frequency, IGrid grid, MEStorage storage, IActionSource source, IActionHost host) {
}
