// Stand-in for AE2's Platform: the fake player machines act as, one per level and owner, and the names of mods.
package appeng.util;

import com.mojang.authlib.GameProfile;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

import org.jspecify.annotations.Nullable;

public final class Platform {
    private static final UUID DEFAULT_FAKE_PLAYER = UUID.fromString("60c173c6-6bd3-4fa9-8a16-ffb0b7a8fd43");
    private static final Map<ServerLevel, Map<UUID, Player>> FAKE_PLAYERS = new WeakHashMap<>();

    private Platform() {
    }

    /** The loaded mod's name (the stand-in loader knows mods by id only), or null when no such mod is loaded. */
    public static @Nullable String getModName(String modId) {
        return ModList.get().isLoaded(modId) ? modId : null;
    }

    public static Player getFakePlayer(ServerLevel level, @Nullable UUID playerUuid) {
        UUID id = playerUuid == null ? DEFAULT_FAKE_PLAYER : playerUuid;
        return FAKE_PLAYERS.computeIfAbsent(level, ignored -> new java.util.HashMap<>()).computeIfAbsent(id,
                ignored -> new Player(level, BlockPos.ZERO, 0, new GameProfile(id, "[AE2]")) {
                });
    }
}
