/*
 * Registers six status effects under the data_energistics namespace through one NeoForge deferred
 * register. Each static holder exists as soon as the class loads, but it is bound to its effect
 * only after register attaches MOB_EFFECTS to the mod event bus and the registry event fires. The
 * constructor references are called lazily at that point. Call register once during mod setup,
 * before registries are frozen.
 */
package com.cyledex.data_energistics.common.data;

import com.cyledex.data_energistics.common.effect.DataOverloadMobEffect;
import com.cyledex.data_energistics.common.effect.LifeReductionMobEffect;
import com.cyledex.data_energistics.common.effect.RadixRedundancyMobEffect;
import com.cyledex.data_energistics.common.effect.RadixStasisMobEffect;
import com.cyledex.data_energistics.common.effect.reboot.RadixRebootCooldownMobEffect;
import com.cyledex.data_energistics.common.effect.reboot.RadixRebootMobEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * DATA Energistics状态效果登记。
 */
public final class DEMobEffects {
    /**
     * The namespace becomes the id prefix, so "radix_redundancy" turns into
     * data_energistics:radix_redundancy.
     */
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "data_energistics");

    /**
     * Typing the holder with the concrete class lets callers reach effect-specific members without
     * a cast. The holder cannot be dereferenced until registration has run.
     */
    public static final DeferredHolder<MobEffect, RadixRedundancyMobEffect> RADIX_REDUNDANCY = MOB_EFFECTS.register(
            "radix_redundancy",
            RadixRedundancyMobEffect::new
    );
    /**
     * Names must be unique within this register, and a duplicate name is rejected when it is
     * registered.
     */
    public static final DeferredHolder<MobEffect, RadixRebootMobEffect> RADIX_REBOOT = MOB_EFFECTS.register(
            "radix_reboot",
            RadixRebootMobEffect::new
    );
    public static final DeferredHolder<MobEffect, RadixRebootCooldownMobEffect> RADIX_REBOOT_COOLDOWN = MOB_EFFECTS.register(
            "radix_reboot_cooldown",
            RadixRebootCooldownMobEffect::new
    );
    public static final DeferredHolder<MobEffect, RadixStasisMobEffect> RADIX_STASIS = MOB_EFFECTS.register(
            "radix_stasis",
            RadixStasisMobEffect::new
    );
    public static final DeferredHolder<MobEffect, LifeReductionMobEffect> LIFE_REDUCTION = MOB_EFFECTS.register(
            "life_reduction",
            LifeReductionMobEffect::new
    );
    public static final DeferredHolder<MobEffect, DataOverloadMobEffect> DATA_OVERLOAD = MOB_EFFECTS.register(
            "data_overload",
            DataOverloadMobEffect::new
    );

    /**
     * Not instantiable, since all state is static.
     */
    private DEMobEffects() {
    }

    /**
     * Attaching the register to a second bus throws, so call this only once.
     */
    public static void register(IEventBus modEventBus) {
        MOB_EFFECTS.register(modEventBus);
    }
}
