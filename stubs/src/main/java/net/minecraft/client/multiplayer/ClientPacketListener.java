// Stand-in for Minecraft's ClientPacketListener: the client's connection to the server it plays on.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
