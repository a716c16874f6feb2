// Stand-in for Minecraft's AbstractClientPlayer: a player as a client sees it (its own or another).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(GameProfile gameProfile) {
        super(gameProfile);
    }

    protected AbstractClientPlayer(ClientLevel level, GameProfile gameProfile) {
        super(level, new BlockPos(0, 0, 0), 0, gameProfile);
    }
}
