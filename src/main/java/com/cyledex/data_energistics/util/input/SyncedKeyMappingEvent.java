package com.cyledex.data_energistics.util.input;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Posted on every mod bus by SyncedKeyMappings.init, on both sides, once all synced mappings
 * exist. Global listeners are registered here, so the client and the server get the same ones.
 */
public final class SyncedKeyMappingEvent extends Event implements IModBusEvent {
}
