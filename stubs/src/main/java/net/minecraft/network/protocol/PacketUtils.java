// Stand-in for Minecraft's PacketUtils: packets are handled on the server thread. The stand-in's packets arrive there
// already, so nothing is re-queued.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;
import net.minecraft.server.level.ServerLevel;

public final class PacketUtils {
    private PacketUtils() {
    }

    /** Throws when called off the level's server thread, as Minecraft does after re-queuing the packet. */
    public static <T extends PacketListener> void ensureRunningOnSameThread(Packet<T> packet, T processor, ServerLevel level) {
        // Nothing is re-queued here, and Minecraft throws RunningOnDifferentThreadException rather
        // than IllegalStateException.
        if (!level.getServer().isSameThread()) {
            throw new IllegalStateException("Packet " + packet + " must be handled on the server thread");
        }
    }
}
