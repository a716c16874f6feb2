// Stand-in for Minecraft's AbstractClientPlayer: a player as a client sees it (its own or another), with its skin (the
// default wide skin here).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"),
            PlayerSkin.Model.WIDE);

    protected AbstractClientPlayer(GameProfile gameProfile) {
        super(gameProfile);
    }

    public AbstractClientPlayer(ClientLevel level, GameProfile gameProfile) {
        super(level, new BlockPos(0, 0, 0), 0, gameProfile);
    }

    /**
     * This is always the wide Steve skin here; Minecraft uses the profile's skin or a default
     * chosen by UUID.
     */
    public PlayerSkin getSkin() {
        return DEFAULT_SKIN;
    }
}
