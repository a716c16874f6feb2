/*
 * Registers the mod's data attachment types under the data_energistics namespace through one
 * NeoForge DeferredRegister. Each holder pairs a default-value factory with an optional codec.
 * NeoForge calls the factory when a holder without the data is read. Types given a codec are saved
 * with their holder. The rest live only in memory and start over from the default after a reload.
 * None of the static holders resolve until register has hooked the deferred register to the mod
 * event bus.
 */
package com.cyledex.data_energistics.common.data;

import com.cyledex.data_energistics.common.combat.erasure.lifecycle.ErasureState;
import com.cyledex.data_energistics.common.effect.ChromaticGlowState;
import com.cyledex.data_energistics.common.effect.WeaponBurnState;
import com.cyledex.data_energistics.common.effect.reboot.RadixRebootHistory;
import com.cyledex.data_energistics.common.effect.reboot.RadixRebootSnapshot;
import com.cyledex.data_energistics.common.entity.projectile.cannon.CannonPayloadSource;
import com.cyledex.data_energistics.common.item.powered.sanctifier.SanctifierAttachments;
import com.cyledex.data_energistics.common.item.powered.sanctifier.SanctifierCarryState;
import com.cyledex.data_energistics.common.weapon.platform.ability.PlatformMotionState;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunEffectState;
import com.cyledex.data_energistics.common.weapon.platform.retention.RetainedInventoryState;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldHealthWrites;
import com.mojang.serialization.Codec;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.core.UUIDUtil;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class DEAttachments {

    /**
     * Shared by every holder below; entries are only queued here, so the holders have no value
     * before the registry event fires.
     */
    private static final DeferredRegister<AttachmentType<?>> TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "data_energistics");

    /**
     * Only static holders; never instantiated.
     */
    private DEAttachments() {}

    /**
     * The factory draws a fresh random UUID the first time a holder lacking this attachment is
     * read, and the UUID codec keeps that value across saves, so it stays fixed per holder rather
     * than per session.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<UUID>> DOMAIN_LIFE =
            TYPES.register("domain_life",
                    () -> AttachmentType.builder(UUID::randomUUID)
                            .serialize(UUIDUtil.CODEC)
                            .build());

    /**
     * No codec: kept only in memory, so a freshly loaded holder starts with a new
     * PlatformMotionState.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<PlatformMotionState>> PLATFORM_MOTION =
            TYPES.register("platform_motion",
                    () -> AttachmentType.builder(PlatformMotionState::new).build());

    /**
     * Also unsaved; each holder gets its own new ShieldHealthWrites on first access.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ShieldHealthWrites>> SHIELD_HEALTH_WRITES =
            TYPES.register("shield_health_writes",
                    () -> AttachmentType.builder(ShieldHealthWrites::new).build());

    /**
     * The default hands out the shared RetainedInventoryState.EMPTY constant instead of a new
     * object, and the codec saves whatever value replaces it.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<RetainedInventoryState>> PLATFORM_RETAINED_INVENTORY =
            TYPES.register("platform_retained_inventory",
                    () -> AttachmentType.builder(() -> RetainedInventoryState.EMPTY)
                            .serialize(RetainedInventoryState.CODEC)
                            .build());

    /**
     * Not saved, like the other types built from a constructor reference without a codec.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ErasureState>> ERASURE_LIFE =
            TYPES.register("erasure_life",
                    () -> AttachmentType.builder(ErasureState::new).build());

    /**
     * Saved boolean; a holder that never had it set reads as false.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Boolean>> RADIX_STASIS_ORIGINAL_NO_AI =
            TYPES.register("radix_stasis_original_no_ai",
                    () -> AttachmentType.builder(() -> false)
                            .serialize(Codec.BOOL)
                            .build());

    /**
     * A fresh history per holder, persisted through its own codec.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<RadixRebootHistory>> RADIX_REBOOT_HISTORY =
            TYPES.register("radix_reboot_history",
                    () -> AttachmentType.builder(RadixRebootHistory::new)
                            .serialize(RadixRebootHistory.CODEC)
                            .build());

    /**
     * The explicit type argument pins T because the chained calls give Optional::empty no target
     * type. The snapshot codec becomes an optional field named snapshot, turned back into a plain
     * codec, so an empty Optional saves as a map without that field and loads back as empty.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Optional<RadixRebootSnapshot>>> RADIX_REBOOT_ANCHOR =
            TYPES.register("radix_reboot_anchor",
                    () -> AttachmentType.<Optional<RadixRebootSnapshot>>builder(Optional::empty)
                            .serialize(RadixRebootSnapshot.CODEC.optionalFieldOf("snapshot").codec())
                            .build());

    /**
     * Each holder lacking it gets a new Charge built from Util.NIL_UUID and 0; set values persist
     * via Charge.CODEC.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<SanctifierAttachments.Charge>> SANCTIFIER_CHARGE =
            TYPES.register("sanctifier_charge",
                    () -> AttachmentType.builder(() -> new SanctifierAttachments.Charge(Util.NIL_UUID, 0))
                            .serialize(SanctifierAttachments.Charge.CODEC)
                            .build());

    /**
     * Saved, but unlike the respawn data below not marked copy-on-death, so a player's respawned
     * entity starts again from Rewards(0L, 0).
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<SanctifierAttachments.Rewards>> SANCTIFIER_REWARDS =
            TYPES.register("sanctifier_rewards",
                    () -> AttachmentType.builder(() -> new SanctifierAttachments.Rewards(0L, 0))
                            .serialize(SanctifierAttachments.Rewards.CODEC)
                            .build());

    // Copied to the new player entity on death.
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<SanctifierAttachments.Respawn>> SANCTIFIER_RESPAWN =
            TYPES.register("sanctifier_respawn",
                    () -> AttachmentType.builder(() -> new SanctifierAttachments.Respawn(0, GameType.SURVIVAL, false))
                            .serialize(SanctifierAttachments.Respawn.CODEC)
                            .copyOnDeath()
                            .build());

    /**
     * Neither saved nor copied on death; the default is the shared SanctifierCarryState.EMPTY
     * constant.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<SanctifierCarryState>> SANCTIFIER_CARRY =
            TYPES.register("sanctifier_carry",
                    () -> AttachmentType.builder(() -> SanctifierCarryState.EMPTY)
                            .build());

    /**
     * Same pattern as the next two types: a shared EMPTY constant as default and a codec so
     * replaced values persist with the holder.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<WeaponBurnState>> WEAPON_BURN =
            TYPES.register("weapon_burn",
                    () -> AttachmentType.builder(() -> WeaponBurnState.EMPTY)
                            .serialize(WeaponBurnState.CODEC)
                            .build());

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ChromaticGlowState>> CHROMATIC_GLOW =
            TYPES.register("chromatic_glow",
                    () -> AttachmentType.builder(() -> ChromaticGlowState.EMPTY)
                            .serialize(ChromaticGlowState.CODEC)
                            .build());

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<GunEffectState>> GUN_EFFECTS =
            TYPES.register("gun_effects",
                    () -> AttachmentType.builder(() -> GunEffectState.EMPTY)
                            .serialize(GunEffectState.CODEC)
                            .build());

    /**
     * Each holder gets its own CannonPayloadSource wrapping an empty Optional, which the codec
     * saves like any set value.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<CannonPayloadSource>> CANNON_PAYLOAD_SOURCE =
            TYPES.register("cannon_payload_source",
                    () -> AttachmentType.builder(() -> new CannonPayloadSource(Optional.empty()))
                            .serialize(CannonPayloadSource.CODEC)
                            .build());

    /**
     * Must be called once with the mod event bus during construction; without it none of the types
     * above reach the attachment registry.
     */
    public static void register(IEventBus modBus) {
        TYPES.register(modBus);
    }

}
