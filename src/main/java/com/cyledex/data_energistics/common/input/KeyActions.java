/*
 * Registers global listeners on synchronized key mappings so that server-side handlers react to
 * key presses. Before registration, each action is wrapped by pressed, which drops releases and
 * players in an unsuitable state. Four keys send fixed numeric codes to the platform RPC, one
 * opens the orbital control menu, one toggles bucket mode on a depot item and two switch the
 * converging crossbow's mode. Item changes are made on a copy of the held stack, which then
 * replaces the stack in the same hand.
 */
package com.cyledex.data_energistics.common.input;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.item.depot.DigitalStorageDepotBlockItem;
import com.cyledex.data_energistics.common.item.powered.MatterConvergingCrossbowItem;
import com.cyledex.data_energistics.common.item.powered.MatterConvergingCrossbowMode;
import com.cyledex.data_energistics.common.item.powered.cannon.rail.RailLauncher;
import com.cyledex.data_energistics.common.orbital.control.ui.OrbitalControlPlayerMenu;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.network.PlatformRpc;
import com.cyledex.data_energistics.util.input.KeyPressedListener;
import com.cyledex.data_energistics.util.input.SyncedKeyMapping;
import com.cyledex.data_energistics.util.input.SyncedKeyMappingEvent;
import com.cyledex.data_energistics.util.input.SyncedKeyMappings;
import com.lowdragmc.lowdraglib2.syncdata.rpc.RPCSender;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Maps synchronized custom keys to server actions. Actions run only on key press, while the player is alive,
 * not spectating and has no other menu open.
 */
public final class KeyActions {
    private KeyActions() {
    }

    public static void register(final SyncedKeyMappingEvent event) {
        SyncedKeyMappings.PLATFORM.registerGlobalListener(pressed((player, key, down) -> platform(player, 0, 0)));
        SyncedKeyMappings.RALLY.registerGlobalListener(pressed((player, key, down) -> platform(player, 23, 0)));
        // Only this key sends a non-zero value: the ordinal of the prospecting ability. Reordering
        // that enum changes the number sent.
        SyncedKeyMappings.PROSPECTING.registerGlobalListener(pressed((player, key, down) ->
                platform(player, 13, PlatformAbility.PROSPECTING.ordinal())));
        SyncedKeyMappings.DOMAIN.registerGlobalListener(pressed((player, key, down) -> platform(player, 17, 0)));
        SyncedKeyMappings.ORBITAL.registerGlobalListener(pressed((player, key, down) ->
                OrbitalControlPlayerMenu.open(player)));
        SyncedKeyMappings.DEPOT_BUCKET.registerGlobalListener(pressed(KeyActions::bucket));
        SyncedKeyMappings.CROSSBOW_RAIL.registerGlobalListener(pressed((player, key, down) ->
                crossbow(player, MatterConvergingCrossbowMode.RAIL)));
        SyncedKeyMappings.CROSSBOW_ARMS.registerGlobalListener(pressed((player, key, down) ->
                crossbow(player, MatterConvergingCrossbowMode.CROSSBOW)));
    }

    /**
     * The returned wrapper forwards only when down is true, so it always passes true on. The menu
     * comparison is by identity, so it holds only while the player's own inventory menu is the
     * active one.
     */
    private static KeyPressedListener pressed(final KeyPressedListener action) {
        return (player, key, down) -> {
            if (down && player.isAlive() && !player.isSpectator() && player.containerMenu == player.inventoryMenu) {
                action.onKeyPressed(player, key, true);
            }
        };
    }

    /**
     * The request uses the player as its client sender, and its third argument is always zero.
     * Type and value come unchanged from the caller.
     */
    private static void platform(final ServerPlayer player, final int type, final int value) {
        PlatformRpc.request(RPCSender.ofClient(player), type, 0, value);
    }

    /**
     * The main hand wins when it holds a depot; otherwise the off hand is checked. If neither hand
     * holds one, the press does nothing.
     */
    private static void bucket(final ServerPlayer player, final SyncedKeyMapping key, final boolean down) {
        final InteractionHand hand = DigitalStorageDepotBlockItem.isDepotStack(player.getMainHandItem())
                ? InteractionHand.MAIN_HAND
                : InteractionHand.OFF_HAND;
        final ItemStack stack = player.getItemInHand(hand);
        if (!DigitalStorageDepotBlockItem.isDepotStack(stack)) {
            return;
        }
        // The toggle is applied to a copy, which is then set back into the same hand.
        final ItemStack updated = stack.copy();
        final boolean enabled = DigitalStorageDepotBlockItem.toggleBucketMode(updated);
        player.setItemInHand(hand, updated);
        // The true argument shows the message on the action bar rather than in chat.
        player.displayClientMessage(Component.translatable(enabled
                ? "message.data_energistics.digital_storage_depot.bucket_mode_on"
                : "message.data_energistics.digital_storage_depot.bucket_mode_off"), true);
    }

    private static void crossbow(
            final ServerPlayer player,
            final MatterConvergingCrossbowMode requested) {
        final InteractionHand hand = player.getMainHandItem().getItem() instanceof MatterConvergingCrossbowItem
                ? InteractionHand.MAIN_HAND
                : InteractionHand.OFF_HAND;
        final ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof MatterConvergingCrossbowItem)) {
            return;
        }
        // Pressing the key for the mode that is already active switches to GRENADE. For example,
        // RAIL active plus the RAIL key gives GRENADE, while CROSSBOW active plus the RAIL key
        // gives RAIL.
        final MatterConvergingCrossbowMode mode = MatterConvergingCrossbowItem.mode(stack) == requested
                ? MatterConvergingCrossbowMode.GRENADE
                : requested;
        // If the chosen mode is locked, the press ends with the stack untouched.
        if (!MatterConvergingCrossbowItem.isModeUnlocked(stack, mode)) {
            return;
        }
        // Before switching, any rail launch on the stack is cancelled and the stored cannon charge
        // is removed, so the new mode starts without charge.
        RailLauncher.cancel(stack);
        final ItemStack updated = stack.copy();
        updated.remove(DEDataComponents.CANNON_CHARGE.get());
        updated.set(DEDataComponents.MATTER_CONVERGING_CROSSBOW_MODE.get(), mode.id());
        player.setItemInHand(hand, updated);
    }
}
