/*
 * Recomputes each tick which platform abilities are active, as a bit mask in active, and applies
 * them to the platform's player. tick reads the ability settings and the research ids of the item
 * in inventory slot 8, and pays each powered ability through the network connection. From the
 * resulting bits it drives food, an armor modifier, the per-player motion attachment, effect
 * suppression, noclip and a creative-flight modifier. The flight mining and suffocation handlers
 * read active. close undoes the grants, and flightGranted makes sure the flight modifier is added
 * and removed once.
 */
package com.cyledex.data_energistics.common.weapon.platform.ability;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.weapon.platform.model.GunAmmunition;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformChipUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.network.NetworkShotPayment;
import com.cyledex.data_energistics.common.weapon.platform.runtime.PlatformRuntime;
import com.cyledex.data_energistics.common.weapon.platform.storage.EffectSuppressionSettings;
import com.cyledex.data_energistics.common.weapon.platform.storage.PlatformAbilitySettings;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.common.NeoForgeMod;

import org.jspecify.annotations.Nullable;

/** Grants and releases the platform's abilities each tick. */
public final class PlatformAbilityRuntime {
    /**
     * Bit mask of PlatformAbility flags, cleared at the start of every tick. A powered ability
     * sets its bit only from inside its payment callback.
     */
    public int active;
    /**
     * Scratch list reused across ticks, so effects are removed only after iteration over the
     * player's active effects has finished.
     */
    private final ObjectList<Holder<MobEffect>> effectsToRemove = new ObjectArrayList<>();
    /**
     * True while this runtime's FLIGHT_GRANT modifier is on the player. It keeps the modifier from
     * being added twice and lets releaseFlight return early when nothing was granted.
     */
    private boolean flightGranted;

    private static final ResourceLocation FLIGHT_GRANT = Data_Energistics.id("weapon_platform_flight");
    private static final ResourceLocation ARMOR_GRANT = Data_Energistics.id("weapon_platform_armor");

    public void tick(final PlatformRuntime runtime, final @Nullable TerminalConnection connection) {
        final var player = runtime.player;
        final var settings = runtime.platform.getOrDefault(DEDataComponents.PLATFORM_ABILITIES, PlatformAbilitySettings.DEFAULT);
        final var research = ItemResearchUpgrades.of(runtime.inventory.getStackInSlot(8)).ids();
        active = 0;
        for (final var ability : PlatformAbility.values()) {
            // SHIELD and DOMAIN never get a bit from this loop. Every other ability needs both its
            // settings toggle and its research id.
            if (ability == PlatformAbility.SHIELD || ability == PlatformAbility.DOMAIN || !settings.enabled(ability) || !research.contains(ability.research)) {
                continue;
            }
            // KEEP_INVENTORY costs nothing and needs no connection. Every other ability is paid
            // for with its energy cost in AE, so without a connection none of them activate.
            if (ability == PlatformAbility.KEEP_INVENTORY) {
                active |= ability.flag;
            } else if (connection != null) {
                NetworkShotPayment.pay(runtime.platform, connection, ability.energy, GunAmmunition.AE, false,
                        ammo -> active |= ability.flag);
            }
        }
        // Refills food to 20 on every tick that satiety is active.
        if ((active & PlatformAbility.SATIETY.flag) != 0) player.getFoodData().setFoodLevel(20);

        final var armor = player.getAttribute(Attributes.ARMOR);
        // The +20 armor modifier has a fixed id, is added only when absent and is removed whenever
        // the bit is clear, so toggling the ability never stacks it.
        if ((active & PlatformAbility.ARMOR.flag) != 0) {
            if (!armor.hasModifier(ARMOR_GRANT)) {
                armor.addTransientModifier(new AttributeModifier(ARMOR_GRANT, 20.0D, AttributeModifier.Operation.ADD_VALUE));
            }
        } else {
            armor.removeModifier(ARMOR_GRANT);
        }

        final var motion = player.getData(DEAttachments.PLATFORM_MOTION);
        // The motion attachment is rewritten from this tick's bits. detached is cleared here and
        // set only by close, and permanent flight also requires flight to be active.
        motion.detached = false;
        motion.locked = (active & PlatformAbility.MOVEMENT_PROTECTION.flag) != 0;
        motion.maximumFlightSpeed = settings.maximumFlightSpeed();
        motion.flying = (active & PlatformAbility.FLIGHT.flag) != 0;
        motion.permanentFlight = motion.flying && settings.permanentFlight();
        suppressEffects(runtime, research);
        // Noclip carries over only from the previous motion state. The 0.01 deflate keeps a player
        // who merely touches a wall from counting as inside it, and setting the bit again keeps
        // active consistent with motion.noclip.
        var noclip = (active & PlatformAbility.NOCLIP.flag) != 0;
        // Keep noclip on while the player is still inside a block.
        if (!noclip && motion.noclip
                && !player.level().noCollision(player, player.getBoundingBox().deflate(0.01D))) {
            noclip = true;
            active |= PlatformAbility.NOCLIP.flag;
        }
        motion.noclip = noclip;
        if (noclip) {
            player.noPhysics = true;
        }

        if ((active & PlatformAbility.FLIGHT.flag) != 0) {
            boolean changed = false;
            // The modifier is added only on the first flying tick, and onUpdateAbilities runs only
            // when the modifier or the flying state actually changed.
            if (!flightGranted) {
                player.getAttribute(NeoForgeMod.CREATIVE_FLIGHT).addTransientModifier(new AttributeModifier(
                        FLIGHT_GRANT, 1.0D, AttributeModifier.Operation.ADD_VALUE));
                flightGranted = true;
                changed = true;
            }
            // With permanent flight, a player who stops flying is put back into flight on the next
            // tick.
            if (motion.permanentFlight && !player.getAbilities().flying) {
                player.getAbilities().flying = true;
                changed = true;
            }
            if (changed) player.onUpdateAbilities();
        } else {
            releaseFlight(player);
        }
    }

    private void suppressEffects(final PlatformRuntime runtime, final ObjectList<ResourceLocation> research) {
        effectsToRemove.clear();
        // Without the suppression research, or with an empty suppression list, nothing is removed.
        // An effect that has no registry id is never suppressed.
        if (!research.contains(PlatformChipUpgrades.EFFECT_SUPPRESSION)) return;
        final var settings = runtime.platform.getOrDefault(DEDataComponents.PLATFORM_EFFECT_SUPPRESSION,
                EffectSuppressionSettings.DEFAULT);
        if (settings.suppressed().isEmpty()) return;
        for (final var instance : runtime.player.getActiveEffects()) {
            final var id = BuiltInRegistries.MOB_EFFECT.getKey(instance.getEffect().value());
            if (id != null && settings.suppresses(id)) effectsToRemove.add(instance.getEffect());
        }
        for (final var effect : effectsToRemove) runtime.player.removeEffect(effect);
        effectsToRemove.clear();
    }

    /**
     * Clears the lock and flight flags and marks the player detached if they were noclipping.
     * Noclip is dropped only once the deflated box no longer collides.
     */
    public void close(final ServerPlayer player) {
        final var motion = player.getData(DEAttachments.PLATFORM_MOTION);
        motion.locked = false;
        motion.flying = false;
        motion.permanentFlight = false;
        motion.detached = motion.noclip;
        if (player.level().noCollision(player, player.getBoundingBox().deflate(0.01D))) {
            motion.noclip = false;
        }
        // Only noclip may stay active, and only while the player is inside a block.
        active = motion.noclip ? PlatformAbility.NOCLIP.flag : 0;
        releaseFlight(player);
        player.getAttribute(Attributes.ARMOR).removeModifier(ARMOR_GRANT);
    }

    /**
     * Removes the granted creative-flight modifier and stops flying if the
     * player may no longer fly.
     */
    private void releaseFlight(final ServerPlayer player) {
        // Does nothing unless this runtime added the modifier. After removal, flying stops only if
        // mayFly is now false, so a creative player keeps flying.
        if (!flightGranted) return;
        flightGranted = false;
        player.getAttribute(NeoForgeMod.CREATIVE_FLIGHT).removeModifier(FLIGHT_GRANT);
        if (!player.mayFly()) player.getAbilities().flying = false;
        player.onUpdateAbilities();
    }
}
