// Stand-in for Minecraft's ServerGamePacketListenerImpl: a server player's connection. Nothing goes over a wire; what
// is sent is kept, in order, where a test can read it.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.PacketListener;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

public class ServerGamePacketListenerImpl implements PacketListener {
    public final ServerPlayer player;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Moves the player where the server puts it, facing yaw and pitch, in its level. */
    public void teleport(double x, double y, double z, float yaw, float pitch) {
        // No position packet is added to sent(), although Minecraft sends one to the client with
        // each teleport.
        player.teleportTo(player.serverLevel(), x, y, z, yaw, pitch);
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    /** Sends the packet; nothing fails to go out here, so the listener is told of success. */
    public void send(Packet<?> packet, @Nullable PacketSendListener listener) {
        send(packet);
        if (listener != null) listener.onSuccess();
    }

    /** Stand-in only: the packets sent so far. */
    public List<Packet<?>> sent() {
        return sent;
    }
}
