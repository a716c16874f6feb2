// Stand-in for Minecraft's Packet: a message of the game protocol, handled by a listener of type T.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/**
 * Empty here, unlike Minecraft's Packet, which declares type() and handle(listener).
 */
public interface Packet<T extends PacketListener> {
}
