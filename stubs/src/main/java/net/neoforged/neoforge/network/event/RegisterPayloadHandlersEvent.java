// Stand-in for NeoForge's RegisterPayloadHandlersEvent: the mod-bus event during which mods
// register their payload types and handlers through a PayloadRegistrar.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    public RegisterPayloadHandlersEvent() {
    }

    /** A registrar whose registrations carry the given network version label. */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version);
    }
}
