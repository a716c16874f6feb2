/*
 * Checks that the GameRenderer night vision handler returns a full scale of 1.0 and cancels only
 * when the entity is the client's current player and the night vision flag is set in the active
 * systems mask. The scale helper publishes a platform snapshot whose only varied field is that
 * mask, then invokes the handler with a cancellable callback. The test sets two pieces of global
 * state, the client player and PlatformClientState, and resets both in finally so later tests
 * start empty.
 */
package com.cyledex.data_energistics.mixin.minecraft.client.render.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.client.weapon.platform.PlatformClientState;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformSystemsSnapshot;
import com.cyledex.data_energistics.mixin.AppliedMixin;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The platform's night vision system: full scale for the local player while its flag is active, vanilla's otherwise. */
class PlatformNightVisionScaleMixinTest {
    /**
     * Publishes the snapshot first, because the handler reads the active mask from
     * PlatformClientState rather than from its arguments.
     */
    private static CallbackInfoReturnable<Float> scale(AppliedMixin mixin, LocalPlayer entity, int active) throws Throwable {
        var empty = PlatformSnapshot.EMPTY;
        var s = empty.systems();
        // Every part except the systems snapshot comes from EMPTY; inside the systems snapshot
        // only the active mask is taken from the argument, and the other fixed values are held
        // constant across all calls.
        PlatformClientState.accept(new PlatformSnapshot(true, false, true, true, true, true, false, 2, empty.locks(), 2,
                empty.chip(), empty.guns(), empty.targets(), empty.network(), new PlatformSystemsSnapshot(s.settings(), active,
                        s.shield(), s.shieldUpgrades(), 0, 0, 0, s.prospecting(), s.hud(), s.shieldAppearance()), empty.effects()));
        var callback = new CallbackInfoReturnable<Float>("getNightVisionScale", true);
        // No GameRenderer instance is passed; the handler gets the entity, a partial tick of 0.5
        // and the callback.
        mixin.call("dataEnergistics$platformVision", null, entity, 0.5F, callback);
        return callback;
    }

    @Test
    void onlyTheLocalPlayerWithTheFlagActiveSeesAtFullScale() throws Throwable {
        var mixin = new AppliedMixin(PlatformNightVisionScaleMixin.class, GameRenderer.class);
        var level = new ClientLevel(Level.OVERWORLD);
        var local = new LocalPlayer(level, new GameProfile(UUID.randomUUID(), "Alice"));
        // The handler compares the entity against this client player, so it has to be set before
        // any call.
        Minecraft.getInstance().player = local;
        int vision = PlatformAbility.NIGHT_VISION.flag;
        try {
            // The flag plus one more bit still counts as active, because only the flag's bit
            // matters.
            var on = scale(mixin, local, vision | 1);
            assertTrue(on.isCancelled());
            assertEquals(1.0F, on.getReturnValue());
            // ~vision sets every bit except the flag, so the handler must test that one bit rather
            // than whether the mask is non-zero.
            assertFalse(scale(mixin, local, ~vision).isCancelled(), "every other system on: vanilla's scale");
            // A second LocalPlayer with the flag set is still not the client's current player, so
            // vanilla's scale stands.
            assertFalse(scale(mixin, new LocalPlayer(level, new GameProfile(UUID.randomUUID(), "Bob")), vision).isCancelled());
        } finally {
            // Resets the shared client state even when an assertion fails, so the snapshot and
            // player do not leak into other tests.
            PlatformClientState.accept(PlatformSnapshot.EMPTY);
            Minecraft.getInstance().player = null;
        }
    }
}
