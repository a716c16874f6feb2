/*
 * Keeps a rechargeable damage shield on the player's equipped weapon platform item, with its state
 * in the PLATFORM_SHIELD data component and its upgrade levels read from the research chip in
 * inventory slot 8. tick clamps the stored state and, every 20 player ticks, buys charge with ME
 * grid energy. The incoming event handler runs at HIGH priority and passes damage through absorb,
 * which spends charge at 100 damage per point or falls back to the overload check in resist.
 * resistDeath uses the same overload check to stop a death. Each absorbed hit goes through impact,
 * which records a direction in the player's SHIELD_HEALTH_WRITES attachment.
 */
package com.cyledex.data_energistics.common.weapon.platform.shield;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;

import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.weapon.platform.equipment.EquippedWeaponPlatform;
import com.cyledex.data_energistics.common.weapon.platform.model.GunAmmunition;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.network.NetworkShotPayment;
import com.cyledex.data_energistics.common.weapon.platform.network.PlatformRpc;
import com.cyledex.data_energistics.common.weapon.platform.runtime.PlatformRuntime;
import com.cyledex.data_energistics.common.weapon.platform.storage.PlatformAbilitySettings;
import com.cyledex.data_energistics.common.weapon.platform.storage.WeaponPlatformInventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.jspecify.annotations.Nullable;

public final class PlatformShield {
    /**
     * Rebuilds the state on each call: charge is clamped to the current capacity (5000 stored with
     * capacity 2000 becomes 2000), and the ability toggle plus research are copied into the active
     * flag.
     */
    public static void tick(PlatformRuntime runtime, @Nullable TerminalConnection controller) {
        var chip = runtime.inventory.getStackInSlot(8);
        var available = ItemResearchUpgrades.of(chip).ids().contains(PlatformAbility.SHIELD.research);
        var old = runtime.platform.getOrDefault(DEDataComponents.PLATFORM_SHIELD, ShieldState.EMPTY);
        var upgrades = ShieldUpgrades.of(chip);
        var charge = Math.min(old.charge(), upgrades.capacity());
        // At full resistance overloadTicks is 0 and resist never reads overloadedUntil, so it is
        // reset to 0.
        var overloadedUntil = upgrades.overloadTicks() == 0 ? 0 : old.overloadedUntil();
        var enabled = available && runtime.platform.getOrDefault(DEDataComponents.PLATFORM_ABILITIES, PlatformAbilitySettings.DEFAULT).enabled(PlatformAbility.SHIELD);
        if (available && controller != null && runtime.player.tickCount % 20 == 0) {
            // Simulates the withdrawal only to learn how much energy is affordable; with BASE
            // upgrades it asks for 20 * 100 = 2000 AE.
            var simulated = controller.grid().getEnergyService().extractAEPower(
                    upgrades.recovery() * (double) upgrades.energyPerPoint(),
                    Actionable.SIMULATE,
                    PowerMultiplier.ONE
            );
            // Takes the smallest of the recovery rate, the free room and the affordable points;
            // for example capacity 2000, charge 1990 and 2000 AE simulated at 100 per point give
            // min(min(20, 10), 20) = 10.
            var points = Math.min(
                    Math.min(upgrades.recovery(), upgrades.capacity() - charge),
                    (int) (simulated / upgrades.energyPerPoint())
            );
            var settled = charge + points;
            // The payment callback stores the raised charge; when pay returns non-null the method
            // returns here so the unpaid state below does not replace it.
            if (points > 0 && NetworkShotPayment.pay(runtime.platform, controller, points * upgrades.energyPerPoint(), GunAmmunition.AE, false, ammunition -> {
                        runtime.platform.set(DEDataComponents.PLATFORM_SHIELD, new ShieldState(settled, overloadedUntil, enabled));
                    }) != null)
                return;
        }
        var updated = new ShieldState(charge, overloadedUntil, enabled);
        // Writes only on change, so idle ticks leave the component untouched.
        if (!old.equals(updated))
            runtime.platform.set(DEDataComponents.PLATFORM_SHIELD, updated);
    }

    /**
     * Returns the damage left after the shield; 0 means the hit was fully absorbed.
     */
    public static double absorb(LivingEntity entity, double damage, @Nullable DamageSource source) {
        // The !(damage > 0) form also lets NaN through unchanged, along with zero and negative
        // damage.
        if (!(entity instanceof ServerPlayer player) || !(damage > 0))
            return damage;
        var platform = EquippedWeaponPlatform.find(player);
        if (platform.isEmpty())
            return damage;
        var state = platform.getOrDefault(DEDataComponents.PLATFORM_SHIELD, ShieldState.EMPTY);
        if (!state.active() || !available(platform))
            return damage;
        // Each charge point stands for 100 damage.
        var units = (long) Math.floor(damage / 100.0);
        // Rounding down makes hits under 100 cost nothing while charge is above 0; for example 250
        // damage with charge 10 costs 2 points, leaves 8 and returns 0.
        if (state.charge() > 0 && units <= state.charge()) {
            platform.set(DEDataComponents.PLATFORM_SHIELD, new ShieldState(state.charge() - (int) units, state.overloadedUntil(), true));
            impact(player, source);
            return 0;
        }
        // A hit larger than the charge may still be absorbed whole by resist, which writes its own
        // state.
        if (resist(player, platform, state)) {
            impact(player, source);
            return 0;
        }
        if (state.charge() == 0)
            return damage;
        platform.set(DEDataComponents.PLATFORM_SHIELD, new ShieldState(0, state.overloadedUntil(), true));
        impact(player, source);
        // Otherwise all charge is spent and only its worth is removed; charge 3 against 450 damage
        // returns 450 - 300 = 150.
        return damage - state.charge() * 100.0;
    }

    /**
     * Returns true when the overload check cancels a death; a damage source is used for the impact
     * direction only if it was stored during the current game tick.
     */
    public static boolean resistDeath(ServerPlayer player) {
        var platform = EquippedWeaponPlatform.find(player);
        if (platform.isEmpty())
            return false;
        var state = platform.getOrDefault(DEDataComponents.PLATFORM_SHIELD, ShieldState.EMPTY);
        if (!state.active() || !available(platform) || !resist(player, platform, state))
            return false;
        var writes = player.getData(DEAttachments.SHIELD_HEALTH_WRITES);
        var source = writes.sourceAt == player.level().getGameTime() ? writes.source : null;
        impact(player, source);
        return true;
    }

    /**
     * Needs both the ability toggle and the shield research on the slot 8 chip.
     */
    private static boolean available(ItemStack platform) {
        var enabled = platform.getOrDefault(DEDataComponents.PLATFORM_ABILITIES, PlatformAbilitySettings.DEFAULT).enabled(PlatformAbility.SHIELD);
        return enabled && ItemResearchUpgrades.of(new WeaponPlatformInventory(platform).getStackInSlot(8)).ids().contains(PlatformAbility.SHIELD.research);
    }

    /**
     * Lets charge above a 15% reserve absorb a whole hit once per overload window: capacity 2000
     * gives reserve 300, charge drops to 300 and resist is blocked until overworld time now +
     * overloadTicks (1200 at BASE). With overloadTicks 0 it always succeeds and leaves charge
     * alone.
     */
    private static boolean resist(ServerPlayer player, ItemStack platform, ShieldState state) {
        var upgrades = ShieldUpgrades.of(new WeaponPlatformInventory(platform).getStackInSlot(8));
        if (upgrades.overloadTicks() == 0)
            return true;
        var reserve = upgrades.capacity() * 15 / 100;
        var now = player.serverLevel().getServer().overworld().getGameTime();
        if (state.charge() <= reserve || state.overloadedUntil() > now)
            return false;
        platform.set(DEDataComponents.PLATFORM_SHIELD, new ShieldState(reserve, now + upgrades.overloadTicks(), true));
        return true;
    }

    private static void impact(ServerPlayer player, @Nullable DamageSource source) {
        var source_position = source == null ? null : source.getSourcePosition();
        // Direction is the unit vector from the bounding-box centre toward the source, or zero
        // when the position is unknown.
        var direction = source_position == null ? Vec3.ZERO : source_position.subtract(player.getBoundingBox().getCenter()).normalize();
        var writes = player.getData(DEAttachments.SHIELD_HEALTH_WRITES);
        var now = player.level().getGameTime();
        // Drops impacts 30 or more ticks old, then keeps at most one per tick by replacing a
        // same-tick entry.
        writes.impacts.removeIf(impact -> now - impact.at() >= 30);
        if (!writes.impacts.isEmpty() && writes.impacts.getLast().at() == now)
            writes.impacts.removeLast();
        // Caps the list at 8 by dropping the oldest entry before adding.
        if (writes.impacts.size() == 8)
            writes.impacts.removeFirst();
        writes.impacts.add(new ShieldImpact(direction, now));
        PlatformRpc.shield(player);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void incoming(LivingIncomingDamageEvent event) {
        // A result of exactly 0 cancels the event; any other value replaces the amount as a float.
        var result = absorb(event.getEntity(), event.getAmount(), event.getSource());
        if (result == 0)
            event.setCanceled(true);
        else event.setAmount((float) result);
    }
}
