/*
 * Holds the research graph's view state: the active scope, the selected node for each scope, and a
 * saved viewport for each scope. On the client, instances are cached per player and per station
 * position, so reopening the same station restores that state. On the server, each call returns a
 * new, unshared instance.
 */
package com.cyledex.data_energistics.common.gui.research;

import com.cyledex.data_energistics.api.research.ResearchScope;
import com.cyledex.data_energistics.common.menu.research.ResearchStationMenu;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.EnumMap;
import java.util.WeakHashMap;

import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

final class ResearchGraphSelection {
    /**
     * Weak keys let a player's entries be dropped once nothing else refers to that Player object.
     */
    private static final WeakHashMap<Player, Object2ObjectMap<GlobalPos, ResearchGraphSelection>> VIEWERS = new WeakHashMap<>();
    private final Object2ObjectMap<ResearchScope, ResourceLocation> selectedNodes = new Object2ObjectArrayMap<>();
    private final EnumMap<ResearchScope, Viewport> viewports = new EnumMap<>(ResearchScope.class);
    private ResearchScope scope = ResearchScope.TECHNOLOGY;

    static ResearchGraphSelection forMenu(ResearchStationMenu menu) {
        if (menu.isServerSide()) return new ResearchGraphSelection();
        var player = menu.getPlayer();
        // Combines the dimension with the block position, so stations at the same coordinates in
        // different dimensions keep separate state.
        var station = GlobalPos.of(player.level().dimension(), menu.host().getBlockPos());
        return VIEWERS.computeIfAbsent(player, ignored -> new Object2ObjectOpenHashMap<>())
                .computeIfAbsent(station, ignored -> new ResearchGraphSelection());
    }

    ResearchScope scope() { return scope; }
    void scope(ResearchScope scope) { this.scope = scope; }
    /**
     * Returns the selection for the current scope only; switching scope() changes what this
     * returns.
     */
    @Nullable ResourceLocation selected() { return selectedNodes.containsKey(scope) ? selectedNodes.get(scope) : null; }
    /**
     * Passing null clears the selection for the current scope.
     */
    void select(@Nullable ResourceLocation id) { if (id == null) selectedNodes.remove(scope); else selectedNodes.put(scope, id); }
    @Nullable Viewport viewport(ResearchScope scope) { return viewports.get(scope); }
    void viewport(ResearchScope scope, Viewport viewport) { viewports.put(scope, viewport); }

    /**
     * A saved pan offset and zoom scale for one scope's graph.
     */
    record Viewport(float offsetX, float offsetY, float scale) {}
}
