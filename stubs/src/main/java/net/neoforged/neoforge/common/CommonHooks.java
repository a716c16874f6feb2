// Stand-in for NeoForge's CommonHooks: the player a crafting remainder query runs for.
package net.neoforged.neoforge.common;

import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public final class CommonHooks {
    private static final ThreadLocal<@Nullable Player> CRAFTING_PLAYER = new ThreadLocal<>();

    private CommonHooks() {
    }

    public static void setCraftingPlayer(@Nullable Player player) {
        CRAFTING_PLAYER.set(player);
    }

    public static @Nullable Player getCraftingPlayer() {
        return CRAFTING_PLAYER.get();
    }
}
