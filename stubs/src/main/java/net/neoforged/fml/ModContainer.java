// Stand-in for FML's ModContainer: one loaded mod, with its id and its own event bus.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

import net.neoforged.bus.api.IEventBus;

public class ModContainer {
    private final String modId;
    private final @Nullable IEventBus eventBus;
    private final Map<Class<? extends IExtensionPoint>, Object> extensionPoints = new HashMap<>();

    public ModContainer(String modId, @Nullable IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    /** The mod's bus; null for a mod that is only listed (one the loader was told about but has no classes here). */
    public @Nullable IEventBus getEventBus() {
        return eventBus;
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, extension);
    }

    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensionPoints.get(point)));
    }
}
