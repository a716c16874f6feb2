// Stand-in for Minecraft's ServerGamePacketListenerImpl: a server player's connection. Nothing goes over a wire; what
// is sent is kept, in order, where a test can read it.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl implements PacketListener {
    private final List<Packet<?>> sent = new ArrayList<>();

    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    /** Stand-in only: the packets sent so far. */
    public List<Packet<?>> sent() {
        return sent;
    }
}
