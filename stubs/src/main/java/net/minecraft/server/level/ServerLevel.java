// Stand-in for Minecraft's ServerLevel: a world on the server (here only a type that adapters are handed).
package net.minecraft.server.level;

public class ServerLevel {
}
