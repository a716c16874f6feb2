/*
 * Records a player's dimension, position, velocity, rotation, vitals and effects in one
 * codec-serializable value, and writes them back onto the player. RadixReboot stores these
 * snapshots both as the reboot anchor and as history frames. Restore teleports first, then
 * restores effects before health and vitals, so the later values are not overwritten by effect
 * changes. Platform-locked players keep their current position and motion.
 */
package com.cyledex.data_energistics.common.effect.reboot;

import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.weapon.platform.ability.PlatformMotion;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldHealthWrites;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Player position, motion, vitals and effects captured for a reboot. */
public record RadixRebootSnapshot(
    ResourceKey<Level> dimension,
    Vec3 position,
    Vec3 velocity,
    float yaw,
    float pitch,
    Vitals vitals,
    RadixRebootEffects effects
) {
    public static final Codec<RadixRebootSnapshot> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Level.RESOURCE_KEY_CODEC.fieldOf("dimension").forGetter(RadixRebootSnapshot::dimension),
        Vec3.CODEC.fieldOf("position").forGetter(RadixRebootSnapshot::position),
        Vec3.CODEC.fieldOf("velocity").forGetter(RadixRebootSnapshot::velocity),
        Codec.FLOAT.fieldOf("yaw").forGetter(RadixRebootSnapshot::yaw),
        Codec.FLOAT.fieldOf("pitch").forGetter(RadixRebootSnapshot::pitch),
        Vitals.CODEC.fieldOf("vitals").forGetter(RadixRebootSnapshot::vitals),
        RadixRebootEffects.CODEC.fieldOf("effects").forGetter(RadixRebootSnapshot::effects)
    ).apply(instance, RadixRebootSnapshot::new));

    public static RadixRebootSnapshot capture(ServerPlayer player) {
        var food = player.getFoodData();
        // Everything is read at the same instant from the player's current level, vitals and food
        // data.
        return new RadixRebootSnapshot(player.level().dimension(), player.position(), player.getDeltaMovement(),
            player.getYRot(), player.getXRot(), new Vitals(player.getHealth(), player.getAbsorptionAmount(),
            player.getAirSupply(), player.getRemainingFireTicks(), player.getTicksFrozen(), player.fallDistance,
            food.getFoodLevel(), food.getSaturationLevel(), food.getExhaustionLevel()), RadixRebootEffects.capture(player));
    }

    public void restore(ServerPlayer player, ServerLevel level) {
        var platformLocked = PlatformMotion.locked(player);
        // A platform-locked player is not moved, and their velocity is not restored either.
        if (!platformLocked) player.teleportTo(level, position.x, position.y, position.z, yaw, pitch);
        var shieldWrites = player.getData(DEAttachments.SHIELD_HEALTH_WRITES);
        // The settled counter is raised only around effect and health writes, and the finally
        // block lowers it again even if one of them throws.
        shieldWrites.settled++;
        try {
            effects.restore(player);
            // Effects are restored first, so the clamp uses the max health they set. For example,
            // a stored 30 against a current max of 20 becomes 20.
            player.setHealth(Math.min(vitals.health, player.getMaxHealth()));
        } finally { shieldWrites.settled--; }
        // Set after the effects are back, so removing or re-adding effects cannot change the
        // stored amount afterward.
        player.setAbsorptionAmount(vitals.absorption);
        player.setAirSupply(vitals.air); player.setRemainingFireTicks(vitals.fire); player.setTicksFrozen(vitals.frozen);
        player.fallDistance = vitals.fallDistance;
        if (!platformLocked) player.setDeltaMovement(velocity);
        // Marks the player's motion as changed so the restored velocity is sent to the client.
        player.hurtMarked = true;
        var food = player.getFoodData();
        food.setFoodLevel(vitals.food); food.setSaturation(vitals.saturation); food.setExhaustion(vitals.exhaustion);
    }

    public record Vitals(float health, float absorption, int air, int fire, int frozen, float fallDistance,
                         int food, float saturation, float exhaustion) {
        /**
         * Health must be positive and food must stay within 0 to 20. Air and fire accept any int,
         * and the remaining fields must not be negative.
         */
        public static final Codec<Vitals> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.floatRange(Float.MIN_VALUE, Float.MAX_VALUE).fieldOf("health").forGetter(Vitals::health),
            Codec.floatRange(0, Float.MAX_VALUE).fieldOf("absorption").forGetter(Vitals::absorption),
            Codec.INT.fieldOf("air").forGetter(Vitals::air),
            Codec.INT.fieldOf("fire").forGetter(Vitals::fire),
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("frozen").forGetter(Vitals::frozen),
            Codec.floatRange(0, Float.MAX_VALUE).fieldOf("fall_distance").forGetter(Vitals::fallDistance),
            Codec.intRange(0, 20).fieldOf("food").forGetter(Vitals::food),
            Codec.floatRange(0, Float.MAX_VALUE).fieldOf("saturation").forGetter(Vitals::saturation),
            Codec.floatRange(0, Float.MAX_VALUE).fieldOf("exhaustion").forGetter(Vitals::exhaustion)
        ).apply(instance, Vitals::new));
    }
}
