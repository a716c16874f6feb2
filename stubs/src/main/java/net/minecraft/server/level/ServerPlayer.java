// Stand-in for Minecraft's ServerPlayer: a player as the server holds it; no connection or world is attached.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(GameProfile gameProfile) {
        super(gameProfile);
    }
}
