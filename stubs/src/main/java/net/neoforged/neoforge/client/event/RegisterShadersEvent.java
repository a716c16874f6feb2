// Stand-in for NeoForge's RegisterShadersEvent: posted on the mod bus while the client loads its resources, to load
// the mods' core shaders; each registered shader is handed to its callback once loaded.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterShadersEvent extends Event implements IModBusEvent {
    private final ResourceProvider resourceProvider;
    private final List<ShaderInstance> shaders = new ArrayList<>();

    public RegisterShadersEvent(ResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    public ResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        shaders.add(shader);
        // The callback runs at once here, when the shader is registered; NeoForge's event instead
        // keeps each shader with its callback and calls the callbacks later, after loading.
        onLoaded.accept(shader);
    }

    /** Stand-in only: the shaders registered so far. */
    public List<ShaderInstance> getShaders() {
        return shaders;
    }
}
