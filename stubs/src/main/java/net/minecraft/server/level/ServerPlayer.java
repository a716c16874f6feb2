// Stand-in for Minecraft's ServerPlayer: a player as the server holds it; no connection is attached.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(GameProfile gameProfile) {
        super(gameProfile);
        this.server = null;
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile, ClientInformation clientInformation) {
        super(gameProfile);
        this.server = server;
        setLevel(level);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }
}
