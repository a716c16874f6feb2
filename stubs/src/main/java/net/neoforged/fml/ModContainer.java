// Stand-in for FML's ModContainer: one loaded mod, with its id and its own event bus.
package net.neoforged.fml;

import org.jspecify.annotations.Nullable;

import net.neoforged.bus.api.IEventBus;

public class ModContainer {
    private final String modId;
    private final @Nullable IEventBus eventBus;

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
}
