// Stand-in for Minecraft's ClientPacketListener: the client's connection to the server it plays on. Payloads go
// through NeoForge's PacketDistributor in the stand-ins, so it holds nothing.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
