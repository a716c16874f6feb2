// Stand-in for Minecraft's PacketListener: the side that handles a connection's packets.
package net.minecraft.network;

/**
 * Declares nothing here, unlike Minecraft's PacketListener, which declares the connection's
 * protocol and disconnect handling.
 */
public interface PacketListener {
}
