// Stand-in for LDLib2's PlayerUIMenuType: opens a modular UI held by the player itself (not by a block or item), by the
// id its holder factory was registered under, as a container menu.
package com.lowdragmc.lowdraglib2.gui.factory;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIContainerMenu;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class PlayerUIMenuType {
    private static final Map<ResourceLocation, Function<Player, ? extends PlayerUIHolder>> HOLDERS = new ConcurrentHashMap<>();
    private static final AtomicInteger CONTAINER_IDS = new AtomicInteger();

    private PlayerUIMenuType() {
    }

    public static void register(ResourceLocation id, Function<Player, ? extends PlayerUIHolder> factory) {
        if (HOLDERS.putIfAbsent(id, factory) != null) {
            throw new IllegalArgumentException("Player UI already registered: " + id);
        }
    }

    /** Opens the registered UI for the player; an unknown id opens nothing. */
    public static void openUI(ServerPlayer player, ResourceLocation id) {
        var factory = HOLDERS.get(id);
        if (factory == null) {
            return;
        }
        PlayerUIHolder holder = factory.apply(player);
        player.containerMenu = new ModularUIContainerMenu(CONTAINER_IDS.incrementAndGet(), holder, holder.createUI(player)) {
            @Override
            public boolean stillValid(Player player) {
                return holder.isStillValid(player);
            }
        };
    }

    /** What a player UI is made from, and whether it may stay open. */
    public interface PlayerUIHolder {
        ModularUI createUI(Player player);

        boolean isStillValid(Player player);
    }
}
