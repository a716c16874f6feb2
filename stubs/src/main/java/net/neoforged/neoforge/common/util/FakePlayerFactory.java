// Stand-in for NeoForge's FakePlayerFactory: one fake player per level and profile, made on first use.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

public final class FakePlayerFactory {
    private static final Map<ServerLevel, Map<GameProfile, FakePlayer>> PLAYERS = new HashMap<>();

    private FakePlayerFactory() {
    }

    public static FakePlayer get(ServerLevel level, GameProfile profile) {
        // Entries are never dropped; NeoForge's factory clears a level's players in unloadLevel.
        return PLAYERS.computeIfAbsent(level, ignored -> new HashMap<>()).computeIfAbsent(profile, ignored -> new FakePlayer(level, profile));
    }
}
