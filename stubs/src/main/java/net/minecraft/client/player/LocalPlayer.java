// Stand-in for Minecraft's LocalPlayer: the client's own player; it exists only while the client is in a world.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

public class LocalPlayer extends AbstractClientPlayer {
    /** The connection the player joined through. */
    public final ClientPacketListener connection = new ClientPacketListener();

    /**
     * Each player makes its own connection object here, whereas Minecraft's player is handed the
     * client's connection.
     */
    public LocalPlayer(GameProfile gameProfile) {
        super(gameProfile);
    }

    public LocalPlayer(ClientLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
    }
}
