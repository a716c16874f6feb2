/*
 * Holds, per shooter, the hand of a drawn rail launch in a weak map: start records it, launch
 * removes and fires it, and cancel drops it by crossbow stack. launch must follow start for the
 * same shooter, and each start allows at most one launch.
 */
package com.cyledex.data_energistics.common.item.powered.cannon.rail;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.entity.projectile.cannon.CannonShot;
import com.cyledex.data_energistics.common.entity.projectile.cannon.MatterConvergingBoltEntity;
import com.cyledex.data_energistics.common.entity.projectile.cannon.RailShot;
import com.cyledex.data_energistics.common.item.powered.MatterConvergingCrossbowItem;
import com.cyledex.data_energistics.common.item.powered.MatterConvergingCrossbowMode;
import com.cyledex.data_energistics.common.item.powered.cannon.ammunition.RailAmmunition;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * The crossbow's rail launches. Drawing a crossbow in rail mode leaves a launch pending for its shooter; the client
 * meanwhile reports the charge ({@code CannonChargePayload}, kept on the crossbow), and the release fires a rail bolt
 * with that charge. {@code KeyActions} cancels the launch pending for a crossbow before its mode changes, so a later
 * release fires nothing.
 */
public final class RailLauncher {
    /** The pending launches, by shooter, with the hand drawing the crossbow. */
    private static final Map<LivingEntity, InteractionHand> PENDING = new WeakHashMap<>();

    private RailLauncher() {
    }

    public static void start(final LivingEntity shooter, final InteractionHand hand) {
        // A second start for the same shooter replaces the hand, so there is never more than one
        // pending launch per shooter. Keys are held weakly, so a collected shooter takes its entry
        // with it.
        PENDING.put(shooter, hand);
    }

    /**
     * Fires the shooter's pending launch, if any, from the rail crossbow in its hand: FE ammunition (the crossbow's own
     * energy, with no card installed) at the stored charge, which the launch uses up. No charge, no launch.
     */
    public static boolean launch(final ServerLevel level, final LivingEntity shooter, final CannonShot shot) {
        // Removed before any check, so a release that fails below still ends the pending launch.
        final InteractionHand hand = PENDING.remove(shooter);
        if (hand == null) {
            return false;
        }
        final ItemStack stack = shooter.getItemInHand(hand);
        final Float charge = stack.get(DEDataComponents.CANNON_CHARGE.get());
        // The hand is looked at again on release: it must still hold a crossbow in rail mode with
        // a positive charge.
        if (!(stack.getItem() instanceof MatterConvergingCrossbowItem)
                || MatterConvergingCrossbowItem.mode(stack) != MatterConvergingCrossbowMode.RAIL
                || charge == null || charge <= 0.0F) {
            return false;
        }
        // The charge is removed from a copy that goes back in the hand. A later release without a
        // new report cannot fire again, and the bolt carries the spent copy.
        final ItemStack spent = stack.copy();
        spent.remove(DEDataComponents.CANNON_CHARGE.get());
        shooter.setItemInHand(hand, spent);
        // Returns whether the world accepted the bolt entity.
        return level.addFreshEntity(new MatterConvergingBoltEntity(level, shooter, spent, shot,
                Optional.of(new RailShot(RailAmmunition.FE, 0, charge))));
    }

    /** Drops the launch pending for the shooter holding this stack. */
    public static void cancel(final ItemStack stack) {
        // Matches by identity against what each shooter holds now in its pending hand.
        PENDING.entrySet().removeIf(pending -> pending.getKey().getItemInHand(pending.getValue()) == stack);
    }
}
