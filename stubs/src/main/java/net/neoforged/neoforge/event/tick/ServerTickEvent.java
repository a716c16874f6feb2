// Stand-in for NeoForge's ServerTickEvent: posted on the game bus before (Pre) and after (Post) each server tick.
package net.neoforged.neoforge.event.tick;

import java.util.function.BooleanSupplier;

import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
    private final BooleanSupplier haveTime;

    protected ServerTickEvent(BooleanSupplier haveTime) {
        this.haveTime = haveTime;
    }

    public boolean hasTime() {
        return haveTime.getAsBoolean();
    }

    public static class Pre extends ServerTickEvent {
        public Pre(BooleanSupplier haveTime) {
            super(haveTime);
        }
    }

    public static class Post extends ServerTickEvent {
        public Post(BooleanSupplier haveTime) {
            super(haveTime);
        }
    }
}
