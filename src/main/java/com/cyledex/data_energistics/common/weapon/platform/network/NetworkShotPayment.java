/*
 * Charges a platform shot to the linked AE network and keeps the stack able to undo a
 * half-finished charge. pay first settles any refund left on the stack, then simulates the energy
 * and resource costs and takes them for real. It writes a ShotRefund component after each step, so
 * whatever was taken can go back if the shot does not complete. refund replays that record into
 * the same frequency's grid and storage.
 */
package com.cyledex.data_energistics.common.weapon.platform.network;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.weapon.platform.model.GunAmmunition;
import com.cyledex.data_energistics.common.weapon.platform.storage.ShotRefund;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public final class NetworkShotPayment {
    private NetworkShotPayment() {
    }

    public static @Nullable GunAmmunition pay(ItemStack platform, TerminalConnection link, int energyCost,
                                              GunAmmunition preferred, boolean medical, Consumer<GunAmmunition> callback) {
        // Uses the ammunition's own per-shot amount, for example 100 for DATA_FLOW.
        return pay(platform, link, energyCost, preferred, preferred.amount, medical, callback);
    }

    /**
     * Takes the energy and the ammunition's resource from the network and fires only once both are fully paid. When the resource is short,
     * non-medical shots fall back to AE while medical shots fail. Partial payments are recorded on the stack and refunded.
     */
    public static @Nullable GunAmmunition pay(ItemStack platform, TerminalConnection link, int energyCost,
                                              GunAmmunition preferred, long resourceCost,
                                              boolean medical, Consumer<GunAmmunition> callback) {
        // A leftover refund must be settled first; if it belongs to another frequency or the
        // network cannot take it all back, no shot is paid.
        if (!refund(platform, link))
            return null;
        var energy = link.grid().getEnergyService();
        // The 1.0e-7 margin absorbs floating-point rounding, so 239.99999995 available still
        // covers a cost of 240.
        if (energy.extractAEPower(energyCost, Actionable.SIMULATE, PowerMultiplier.ONE) + 1.0e-7 < energyCost)
            return null;
        var storage = link.storage();
        var ammunition = preferred;
        // AE ammunition has no key and costs energy only, so it skips the resource check.
        if (preferred.key != null && storage.extract(preferred.key, resourceCost, Actionable.SIMULATE, link.source()) != resourceCost) {
            if (medical)
                return null;
            ammunition = GunAmmunition.AE;
        }
        boolean committed = false;
        try {
            var taken = energy.extractAEPower(energyCost, Actionable.MODULATE, PowerMultiplier.ONE);
            if (!Double.isFinite(taken) || taken < 0 || taken > energyCost + 1.0e-7)
                throw new IllegalStateException("Invalid platform energy extraction: " + taken);
            // The record is written before the shortfall check, so energy that was only partly
            // taken is returned by the finally block.
            platform.set(DEDataComponents.PLATFORM_REFUNDS, new ShotRefund(link.frequency(), ammunition, taken, 0));
            if (taken + 1.0e-7 < energyCost)
                return null;
            if (ammunition.key != null) {
                var amount = storage.extract(ammunition.key, resourceCost, Actionable.MODULATE, link.source());
                if (amount < 0 || amount > resourceCost)
                    throw new IllegalStateException("Invalid platform resource extraction: " + amount);
                platform.set(DEDataComponents.PLATFORM_REFUNDS, new ShotRefund(link.frequency(), ammunition, taken, amount));
                if (amount != resourceCost)
                    return null;
            }
            // The callback runs while the refund record still exists; if it throws, committed
            // stays false and the finally block returns the energy and resource.
            callback.accept(ammunition);
            platform.remove(DEDataComponents.PLATFORM_REFUNDS);
            committed = true;
            return ammunition;
        } finally {
            if (!committed)
                refund(platform, link);
        }
    }

    public static boolean refund(ItemStack platform, TerminalConnection link) {
        var persisted = platform.get(DEDataComponents.PLATFORM_REFUNDS);
        if (persisted == null)
            return true;
        if (persisted.frequency() != link.frequency())
            return false;
        var energy = persisted.energy();
        var amount = persisted.amount();
        var ammunition = persisted.ammunition();
        // The storage is refunded first and the record rewritten at once, so an exception during
        // the energy step cannot insert the same resource twice.
        if (amount > 0) {
            var restored = link.storage().insert(ammunition.key, amount, Actionable.MODULATE, link.source());
            if (restored < 0 || restored > amount)
                throw new IllegalStateException("Invalid platform resource refund");
            amount -= restored;
            platform.set(DEDataComponents.PLATFORM_REFUNDS, new ShotRefund(persisted.frequency(), ammunition, energy, amount));
        }
        if (energy > 0) {
            // injectPower reports what the grid would not take, which becomes the energy still
            // owed.
            var rejected = link.grid().getEnergyService().injectPower(energy, Actionable.MODULATE);
            if (!Double.isFinite(rejected) || rejected < 0 || rejected > persisted.energy())
                throw new IllegalStateException("Invalid platform energy refund");
            energy = rejected;
        }
        if (amount == 0 && energy < 1.0e-7)
            platform.remove(DEDataComponents.PLATFORM_REFUNDS);
        else
            platform.set(DEDataComponents.PLATFORM_REFUNDS, new ShotRefund(persisted.frequency(), ammunition, energy, amount));
        // True only when nothing is owed any more; false keeps the remainder on the stack for the
        // next call.
        return !platform.has(DEDataComponents.PLATFORM_REFUNDS);
    }
}
