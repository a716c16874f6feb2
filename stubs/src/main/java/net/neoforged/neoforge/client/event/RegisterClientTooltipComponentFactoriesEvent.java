// Stand-in for NeoForge's RegisterClientTooltipComponentFactoriesEvent: maps a tooltip's data class to the client
// component that draws it; posted on the client's mod buses.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientTooltipComponentFactoriesEvent extends Event implements IModBusEvent {
    private static final Map<Class<?>, Function<TooltipComponent, ClientTooltipComponent>> FACTORIES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends TooltipComponent> void register(Class<T> type, Function<? super T, ? extends ClientTooltipComponent> factory) {
        if (FACTORIES.putIfAbsent(type, data -> factory.apply((T) data)) != null) {
            throw new IllegalStateException("Duplicate tooltip component factory for " + type);
        }
    }

    /** Looked up by ClientTooltipComponent.create. */
    public static ClientTooltipComponent create(TooltipComponent data) {
        var factory = FACTORIES.get(data.getClass());
        if (factory == null) {
            throw new IllegalArgumentException("Unknown TooltipComponent " + data);
        }
        return factory.apply(data);
    }
}
