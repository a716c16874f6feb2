// Stand-in for NeoForge's RegisterGuiLayersEvent: posted on the mod bus at client start so mods place their HUD layers
// in the order the HUD draws them.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<ResourceLocation> order = new ArrayList<>();
    private final List<LayeredDraw.Layer> layers = new ArrayList<>();

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        int index = order.indexOf(other);
        if (index < 0) {
            registerAboveAll(id, layer);
            return;
        }
        order.add(index + 1, id);
        layers.add(index + 1, layer);
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        if (order.contains(id))
            throw new IllegalArgumentException("Layer already registered: " + id);
        order.add(id);
        layers.add(layer);
    }

    /** Stand-in only: the layer registered under the id. */
    public LayeredDraw.Layer layer(ResourceLocation id) {
        return layers.get(order.indexOf(id));
    }

    /** Stand-in only: the registered layers' ids, bottom first. */
    public List<ResourceLocation> getLayers() {
        return List.copyOf(order);
    }
}
