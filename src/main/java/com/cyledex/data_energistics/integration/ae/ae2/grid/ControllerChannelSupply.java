/*
 * Declares how many channels a controller supplies in a given AE2 channel mode.
 */
package com.cyledex.data_energistics.integration.ae.ae2.grid;

import appeng.api.networking.pathing.ChannelMode;

public interface ControllerChannelSupply {

    int totalChannelSupply(ChannelMode channelMode);
}
