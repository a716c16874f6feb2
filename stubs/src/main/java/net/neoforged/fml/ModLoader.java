// Stand-in for FML's ModLoader: posts a mod-bus event to every loaded mod's bus, in load order.
package net.neoforged.fml;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class ModLoader {
    private ModLoader() {
    }

    public static <T extends Event & IModBusEvent> void postEvent(T event) {
        for (ModContainer mod : ModList.get().getMods()) {
            IEventBus bus = mod.getEventBus();
            if (bus != null) {
                bus.post(event);
            }
        }
    }
}
