/*
 * Keeps the target-lock key's hold time and Ctrl state in static fields shared by the
 * press/release callback and the per-tick callback. A press is tracked only when play is
 * available, and ticks count it up to the hold threshold. Once held, a change of Ctrl state sends
 * the other hold action again. Losing availability mid-hold, or releasing the key, ends the hold.
 */
package com.cyledex.data_energistics.client.input.weapon_platform;

import com.cyledex.data_energistics.client.weapon.platform.PlatformClientState;
import com.cyledex.data_energistics.util.input.SyncedKeyMapping;
import com.cyledex.data_energistics.util.input.SyncedKeyMappings;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Turns the target-lock key into platform requests: a short press sends action 0, holding for
 * {@link #HOLD_TICKS} sends action 1 (action 3 while Ctrl is down), and releasing a held key sends action 2.
 */
public final class PlatformLockInput {
    /** Ticks a press is held before it counts as a long-press. */
    private static final int HOLD_TICKS = 4;
    /**
     * 0 means no press is tracked; an accepted press sets it to 1, and ticks raise it to
     * HOLD_TICKS, where it stays.
     */
    private static int heldTicks;
    /**
     * Ctrl state last sent for the current hold, so pressing or releasing Ctrl while holding
     * switches between actions 1 and 3.
     */
    private static boolean removing;

    private PlatformLockInput() {
    }

    public static void changed(Minecraft minecraft, SyncedKeyMapping key, boolean down) {
        if (down) {
            if (available(minecraft)) {
                heldTicks = 1;
            }
            return;
        }
        var playing = minecraft.player != null && minecraft.getConnection() != null;
        // Ending a hold needs only a player and a connection, not full availability, so a hold is
        // still closed when released behind a screen.
        if (playing && heldTicks >= HOLD_TICKS) {
            request(2);
        } else if (heldTicks > 0 && available(minecraft)) {
            request(0);
        }
        heldTicks = 0;
    }

    private static boolean available(Minecraft minecraft) {
        var playing = minecraft.player != null && minecraft.level != null
                && minecraft.getConnection() != null;
        return playing && minecraft.screen == null && minecraft.isWindowActive()
                && !minecraft.isPaused() && minecraft.player.isAlive()
                && !minecraft.player.isSpectator() && PlatformClientState.snapshot.present();
    }

    public static void tick(Minecraft minecraft) {
        if (!available(minecraft)) {
            // A hold cut short by a screen, pause or death is closed with action 2 before the
            // count resets.
            if (minecraft.getConnection() != null && heldTicks >= HOLD_TICKS) {
                request(2);
            }
            heldTicks = 0;
            return;
        }
        if (!SyncedKeyMappings.TARGET_LOCK.isKeyDown()) {
            return;
        }
        // Trace: a press sets the count to 1, and ticks raise it to 2, 3 and 4; at 4 the first
        // hold action is sent. After that, a request goes out only when Ctrl differs from
        // `removing`.
        if (heldTicks > 0 && heldTicks < HOLD_TICKS && ++heldTicks == HOLD_TICKS
                || heldTicks >= HOLD_TICKS && removing != Screen.hasControlDown()) {
            removing = Screen.hasControlDown();
            request(removing ? 3 : 1);
        }
    }

    private static void request(int action) {
        // Request type 1 carries the lock action as its value.
        RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_request", 1, 0, action);
    }
}
