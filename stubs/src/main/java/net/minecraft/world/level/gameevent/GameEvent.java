// Stand-in for Minecraft's GameEvent: the vibrations sculk sensors hear; the stand-in names the ones the mod emits.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

public record GameEvent(int notificationRadius) {
    public static final Holder.Reference<GameEvent> ENTITY_DIE = new Holder.Reference<>(new GameEvent(16));
}
