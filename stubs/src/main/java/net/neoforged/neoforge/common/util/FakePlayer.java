// Stand-in for NeoForge's FakePlayer: a server player no client stands behind, used by machines to act as a player.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile name) {
        // Passes null client information where NeoForge passes ClientInformation.createDefault().
        super(level.getServer(), level, name, null);
    }
}
