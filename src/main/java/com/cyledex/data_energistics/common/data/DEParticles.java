/*
 * Registers two client particle types in the data_energistics namespace with the same
 * deferred-register pattern. The holders become usable only after register hooks PARTICLE_TYPES
 * onto the mod event bus and registration runs.
 */
package com.cyledex.data_energistics.common.data;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * DATA Energistics 客户端表现粒子登记。
 */
public final class DEParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "data_energistics");

    /**
     * Passing false means these particles respect the client's particle-amount setting rather than
     * always rendering.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RADIX_REDUNDANCY =
            PARTICLE_TYPES.register("radix_redundancy", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RAIL_STEAM =
            PARTICLE_TYPES.register("rail_steam", () -> new SimpleParticleType(false));

    private DEParticles() {
    }

    /**
     * Must run during mod setup, before particle providers are bound to these types.
     */
    public static void register(IEventBus modEventBus) {
        PARTICLE_TYPES.register(modEventBus);
    }
}
