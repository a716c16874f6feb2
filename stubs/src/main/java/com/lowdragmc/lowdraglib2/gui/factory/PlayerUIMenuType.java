// Stand-in for LDLib2's PlayerUIMenuType: modular UIs opened for a player by id (no block or item behind them), as a
// container menu that stays open while the holder says it is still valid.
package com.lowdragmc.lowdraglib2.gui.factory;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIContainerMenu;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class PlayerUIMenuType {
    private static final Map<ResourceLocation, Function<Player, PlayerUIHolder>> HOLDERS = new HashMap<>();
    private static final AtomicInteger CONTAINER_IDS = new AtomicInteger();

    private PlayerUIMenuType() {
    }

    public static void register(ResourceLocation id, Function<Player, PlayerUIHolder> factory) {
        if (HOLDERS.putIfAbsent(id, factory) != null) {
            throw new IllegalStateException("Player UI " + id + " is already registered");
        }
    }

    /** Stand-in only: the registered UIs' ids. */
    public static Set<ResourceLocation> ids() {
        return HOLDERS.keySet();
    }

    public static void openUI(ServerPlayer player, ResourceLocation id) {
        var factory = HOLDERS.get(id);
        if (factory == null) {
            throw new IllegalArgumentException("No player UI " + id);
        }
        var holder = factory.apply(player);
        // The menu is set directly, with an id from a counter shared by all players; a real
        // opening goes through ServerPlayer.openMenu, which closes the player's old menu, numbers
        // the new one from that player's own counter and tells the client to open it.
        player.containerMenu = new ModularUIContainerMenu(CONTAINER_IDS.incrementAndGet(), holder, holder.createUI(player)) {
            @Override
            public boolean stillValid(Player viewer) {
                return holder.isStillValid(viewer);
            }
        };
    }

    /** Makes the UI of one opening and tells whether it may stay open. */
    public interface PlayerUIHolder {
        ModularUI createUI(Player player);

        boolean isStillValid(Player player);
    }
}
