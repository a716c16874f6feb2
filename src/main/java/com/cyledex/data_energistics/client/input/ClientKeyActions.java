/*
 * Binds synced key mappings to client-side actions, and nothing is bound until `register` runs.
 * Client listeners receive the key's press and release state during play. Screen listeners run
 * while a screen is open and return whether they consumed the key. Several mappings chain both
 * kinds on one mapping, so the same key can act in the world and inside a screen. The private
 * helpers route a screen key to whichever supported screen type is open and report false for any
 * other screen.
 */
package com.cyledex.data_energistics.client.input;

import com.cyledex.data_energistics.client.crafting.confirm.presentation.TrinityCraftConfirmPresentationState;
import com.cyledex.data_energistics.client.hud.orbital.OrbitalControlHudClientState;
import com.cyledex.data_energistics.client.hud.weapon_platform.TacticalHudInteractionScreen;
import com.cyledex.data_energistics.client.input.cannon.CannonChargeInput;
import com.cyledex.data_energistics.client.input.weapon_platform.PlatformLockInput;
import com.cyledex.data_energistics.client.map.orbital.OrbitalMapSelectionClientSession;
import com.cyledex.data_energistics.client.screen.crafting.CraftingPlanTreeScreen;
import com.cyledex.data_energistics.client.screen.patternencoding.PatternEncodingUploadClient;
import com.cyledex.data_energistics.client.screen.powered.MatterConvergingCrossbowConfigScreen;
import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;
import com.cyledex.data_energistics.client.weapon.platform.PlatformClientState;
import com.cyledex.data_energistics.common.item.powered.MatterConvergingCrossbowMode;
import com.cyledex.data_energistics.util.input.SyncedKeyMappings;

import net.minecraft.client.gui.screens.Screen;

public final class ClientKeyActions {
    /**
     * Holds only static members and is never instantiated.
     */
    private ClientKeyActions() {}

    public static void register(){
        SyncedKeyMappings.TACTICAL_HUD.registerClientListener((minecraft, mapping, down) -> {
                    // Opens the interaction screen only on the press, not the release, and only
                    // while the snapshot reports the HUD.
                    if (down && PlatformClientState.snapshot.hud()) {
                        minecraft.setScreen(new TacticalHudInteractionScreen());
                    }
                })
                .registerScreenListener((screen, mapping, mouseX, mouseY) -> {
                    // Lets the same key close the interaction screen; for any other screen it
                    // returns false, reporting the key as unused.
                    if (!(screen instanceof TacticalHudInteractionScreen)) return false;
                    screen.onClose();
                    return true;
                });

        SyncedKeyMappings.ORBITAL_HUD.registerClientListener((minecraft, mapping, down) -> {
            if (down) OrbitalControlHudClientState.toggleUserEnabled();
        });
        SyncedKeyMappings.ORBITAL.registerClientListener((minecraft, mapping, down) -> {
            if (down) OrbitalMapSelectionClientSession.cancel();
        });
        // RALLY gets no listener here, only a capture condition: a living, non-spectator player
        // with a platform present.
        SyncedKeyMappings.RALLY.captureInputWhen(minecraft ->
                minecraft.player != null && minecraft.player.isAlive()
                        && !minecraft.player.isSpectator()
                        && PlatformClientState.snapshot.present());
        // `changed` receives presses and releases, and `tick` is registered as the mapping's
        // client tick listener; both share `PlatformLockInput`'s static hold state.
        SyncedKeyMappings.TARGET_LOCK.registerClientListener(PlatformLockInput::changed)
                .registerClientTickListener(PlatformLockInput::tick);
        // A press in the world cancels any cannon charge; inside the crossbow configuration
        // screen, the key selects rail mode instead.
        SyncedKeyMappings.CROSSBOW_RAIL.registerClientListener((minecraft, mapping, down) -> {
                    if (down) CannonChargeInput.cancel();
                })
                .registerScreenListener((screen, mapping, mouseX, mouseY) ->
                        crossbow(screen, MatterConvergingCrossbowMode.RAIL));
        SyncedKeyMappings.CROSSBOW_ARMS.registerClientListener((minecraft, mapping, down) -> {
                    if (down) CannonChargeInput.cancel();
                })
                .registerScreenListener((screen, mapping, mouseX, mouseY) ->
                        crossbow(screen, MatterConvergingCrossbowMode.CROSSBOW));
        // Direction -1 steps to the previous related page, and 1 steps to the next one.
        SyncedKeyMappings.PAGE_PREV.registerScreenListener((screen, mapping, mouseX, mouseY) -> page(screen, -1));
        SyncedKeyMappings.PAGE_NEXT.registerScreenListener((screen, mapping, mouseX, mouseY) -> page(screen, 1));
        SyncedKeyMappings.TERMINAL_MOVE.registerScreenListener((screen, mapping, mouseX, mouseY) ->
                TerminalOverlayClient.moveToMouse(screen, mouseX, mouseY));
        SyncedKeyMappings.PROVIDER.registerScreenListener((screen, mapping, mouseX, mouseY) ->
                provider(screen, mouseX, mouseY, false));
        SyncedKeyMappings.PROVIDER_RENAME.registerScreenListener((screen, mapping, mouseX, mouseY) ->
                provider(screen, mouseX, mouseY, true));
    }

    /**
     * Is true only when the crossbow configuration screen is open and accepts the requested mode.
     */
    private static boolean crossbow(Screen screen, MatterConvergingCrossbowMode requested) {
        return screen instanceof MatterConvergingCrossbowConfigScreen configuration
                && configuration.selectMode(requested);
    }

    /**
     * A screen implementing the confirmation interface answers on its own, even with false, so the
     * tree-screen check never runs for it.
     */
    private static boolean page(Screen screen, int direction) {
        if (screen instanceof TrinityCraftConfirmPresentationState confirmation) {
            return confirmation.data_energistics$cycleRelatedPage(direction);
        }
        return screen instanceof CraftingPlanTreeScreen tree && tree.cycleRelatedPage(direction);
    }

    /**
     * The terminal overlay gets the first try; the pattern-encoding client is asked only when the
     * overlay reports the key as unused.
     */
    private static boolean provider(Screen screen, double mouseX, double mouseY, boolean rename) {
        return TerminalOverlayClient.providerShortcut(screen, mouseX, mouseY, rename)
                || PatternEncodingUploadClient.providerShortcut(screen, mouseX, mouseY, rename);
    }
}
