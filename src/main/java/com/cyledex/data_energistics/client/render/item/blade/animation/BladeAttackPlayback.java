/*
 * Tracks which swing of a three-step combo each nearby player is on, so renderers can sample the
 * matching clip. A per-tick handler records swing starts per player UUID. motion then turns the
 * time since the last start into a pose from BladeAttackMotion. All state is tied to the current
 * client level and is dropped whenever that level changes.
 */
package com.cyledex.data_energistics.client.render.item.blade.animation;

import com.cyledex.data_energistics.client.render.item.sanctifier.SanctifierHandPresentation;
import com.cyledex.data_energistics.common.data.DEItems;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public final class BladeAttackPlayback {
    /**
     * Ticks allowed between swing starts for the combo to continue (1.5 s).
     */
    private static final long COMBO_WINDOW = 30L;
    /**
     * Holds entries only for players whose main hand has the sanctifier or the saber; others are
     * removed on each tick.
     */
    private static final Object2ObjectMap<UUID, BladeAttackPlayback> PLAYERS = new Object2ObjectOpenHashMap<>();
    private static @Nullable ClientLevel world;

    private final Item item;
    private int combo = -1;
    private int previousSwingTime;
    private boolean previouslySwinging;
    /**
     * Remains unused while combo is -1, since motion returns nothing until a swing has started.
     */
    private long started = Long.MIN_VALUE;

    private BladeAttackPlayback(Item item) {
        this.item = item;
    }

    public static void tick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (world != level) {
            clear();
            world = level;
        }
        if (level == null) {
            return;
        }

        for (Player player : level.players()) {
            ItemStack main = player.getMainHandItem();
            if (!main.is(DEItems.DATA_SANCTIFIER.get()) && !main.is(DEItems.DATA_LIGHT_SABER.get())) {
                PLAYERS.remove(player.getUUID());
                continue;
            }

            BladeAttackPlayback playback = PLAYERS.get(player.getUUID());
            // Switching to the other blade item replaces the entry, which resets the combo.
            if (playback == null || playback.item != main.getItem()) {
                playback = new BladeAttackPlayback(main.getItem());
                PLAYERS.put(player.getUUID(), playback);
            }
            // A new swing starts, or a running swing restarts; advance the combo if within the window
            boolean swinging = player.swinging && player.swingingArm == InteractionHand.MAIN_HAND;
            // A start is either a fresh swing or a restart, seen as swingTime dropping below last
            // tick's value. No start is recorded while an execution is running.
            if (swinging && (!playback.previouslySwinging || player.swingTime < playback.previousSwingTime)
                    && SanctifierHandPresentation.execution(player) == null) {
                long now = level.getGameTime();
                // For example, combo 0 started at tick 100 and a new swing at 120 is 20 ≤ 30,
                // giving combo 1. A swing at 140 after that is 20 ticks later again, giving 2. A
                // swing more than 30 ticks later goes back to 0.
                playback.combo = playback.combo < 0 || now - playback.started > COMBO_WINDOW
                        ? 0 : (playback.combo + 1) % 3;
                playback.started = now;
            }
            playback.previouslySwinging = swinging;
            playback.previousSwingTime = player.swingTime;
        }
        // Drops entries for players no longer in the level.
        PLAYERS.object2ObjectEntrySet().removeIf(entry -> level.getPlayerByUUID(entry.getKey()) == null);
    }

    /**
     * tick is the partial tick. Returns null outside the tracked level, with no entry, before any
     * swing, after an item change, or once elapsed ticks leave [0, 14.166). Otherwise elapsed is
     * divided by 20 to give seconds.
     */
    public static @Nullable Matrix4f motion(LivingEntity player, float tick) {
        if (player.level() != world) {
            return null;
        }
        BladeAttackPlayback playback = PLAYERS.get(player.getUUID());
        if (playback == null || playback.combo < 0
                || playback.item != player.getMainHandItem().getItem()) {
            return null;
        }
        float elapsed = player.level().getGameTime() - playback.started + tick;
        return elapsed < 0.0F || elapsed >= BladeAttackMotion.DURATION_TICKS ? null
                : BladeAttackMotion.sample(playback.combo, elapsed / 20.0F);
    }

    /**
     * Also forgets the level, so the next tick treats whichever level is current as new.
     */
    public static void clear() {
        PLAYERS.clear();
        world = null;
    }
}
