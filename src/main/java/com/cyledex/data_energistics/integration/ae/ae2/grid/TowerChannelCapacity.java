/*
 * Declares a channel capacity as an int, computed either from a whole grid or from a controller
 * state, channel mode and collection of long node values.
 */
package com.cyledex.data_energistics.integration.ae.ae2.grid;

import appeng.api.networking.IGrid;
import appeng.api.networking.pathing.ChannelMode;
import appeng.api.networking.pathing.ControllerState;

import it.unimi.dsi.fastutil.longs.LongCollection;

public interface TowerChannelCapacity {

    int calculate(IGrid grid);

    int calculate(ControllerState controllerState, ChannelMode channelMode, LongCollection machineNodes);
}
