/*
 * Tracks client-side sanctifier carry state and draw progress for each player and advances it once
 * per client tick. Entries live in a static map keyed by UUID and are tied to the level they were
 * built in; a level change wipes them. Progress rises toward 1 over 12 ticks while the sanctifier
 * is in the main hand and falls toward 0 otherwise. An entry stays until its player leaves the
 * level or stops carrying with progress back at 0. Renderers read an entry through find and
 * interpolate with progress.
 */
package com.cyledex.data_energistics.client.render.item.sanctifier;

import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.item.powered.sanctifier.SanctifierCarryState;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.jspecify.annotations.Nullable;

public final class SanctifierCarryPlayback {
    /**
     * All entries belong to the level held in world; find returns nothing for players of any other
     * level.
     */
    private static final Object2ObjectMap<UUID, SanctifierCarryPlayback> PLAYERS = new Object2ObjectOpenHashMap<>();
    @Nullable
    private static ClientLevel world;

    private SanctifierCarryState state = SanctifierCarryState.EMPTY;
    private ItemStack weapon = ItemStack.EMPTY;
    private float previous;
    private float progress;
    private boolean selected;

    private SanctifierCarryPlayback() {
    }

    public static void tick(ClientTickEvent.Post event) {
        var client = Minecraft.getInstance();
        var level = client.level;
        // Any level change, including to or from no level, drops all entries so players from the
        // old level do not carry over.
        if (world != level) {
            clear();
            world = level;
        }
        if (level == null) {
            return;
        }

        for (var player : level.players()) {
            // The local player's state comes from its own inventory. Other players' state comes
            // from the main-hand stack when it is a sanctifier, and otherwise from tracked data.
            var state = player == client.player
                    ? SanctifierCarryState.fromInventory(player)
                    : player.getMainHandItem().is(DEItems.DATA_SANCTIFIER.get())
                            ? SanctifierCarryState.of(player.getMainHandItem())
                            : SanctifierCarryState.tracked(player);
            var playback = PLAYERS.get(player.getUUID());
            if (playback == null) {
                // Entries are created only for players who currently carry one; others are skipped
                // until they do.
                if (!state.carried()) {
                    continue;
                }
                playback = new SanctifierCarryPlayback();
                PLAYERS.put(player.getUUID(), playback);
            }
            playback.state = state;
            playback.selected = player.getMainHandItem().is(DEItems.DATA_SANCTIFIER.get());
            if (playback.selected) {
                // A copy is stored so later changes to the player's stack do not alter what is
                // rendered.
                playback.weapon = player.getMainHandItem().copy();
            } else if (playback.weapon.isEmpty() && state.carried()) {
                // When carried but not held, the last held copy is kept; the default stack is used
                // only if nothing was ever held.
                playback.weapon = DEItems.DATA_SANCTIFIER.get().getDefaultInstance();
            }
            playback.previous = playback.progress;
            // Each tick moves progress by 1/12, so a full draw or holster takes 12 ticks; selected
            // at 0.5, it becomes about 0.583.
            playback.progress = Mth.clamp(playback.progress + (playback.selected ? 1 : -1) / 12.0F, 0.0F, 1.0F);
        }

        // Entries whose player left the level are dropped. Non-carried entries are dropped only
        // once progress reaches 0, so the holster animation can finish first.
        PLAYERS.object2ObjectEntrySet().removeIf(entry -> level.getPlayerByUUID(entry.getKey()) == null
                || (!entry.getValue().state.carried() && entry.getValue().progress == 0.0F));
    }

    @Nullable
    public static SanctifierCarryPlayback find(Player player) {
        return player.level() == world ? PLAYERS.get(player.getUUID()) : null;
    }

    public SanctifierCarryState state() {
        return state;
    }

    public boolean selected() {
        return selected;
    }

    public ItemStack weapon() {
        return weapon;
    }

    /**
     * Interpolates between the last two tick values for smooth per-frame motion.
     */
    public float progress(float partialTick) {
        return Mth.lerp(partialTick, previous, progress);
    }

    public boolean transitioning() {
        // Uses the previous value, so after progress reaches 1 while selected, this still reports
        // true for that tick and turns false on the next.
        return selected ? previous < 1.0F : previous > 0.0F;
    }

    /**
     * Resetting world as well makes the next tick treat the current level as new and rebuild from
     * scratch.
     */
    public static void clear() {
        PLAYERS.clear();
        world = null;
    }
}
