/*
 * Declares the mod's entity types in one deferred register under the data_energistics namespace.
 * Each holder's supplier builds its EntityType only when the entity-type registry event fires, so
 * the holders exist at class load but stay unbound until then. register has to be handed the mod
 * event bus during setup, before that event, or none of these types are ever created. Every type
 * uses MobCategory.MISC, so none counts toward natural mob spawning caps. The sizes are hitbox
 * width and height in blocks.
 */
package com.cyledex.data_energistics.common.data;

import com.cyledex.data_energistics.common.entity.anvil.FallingDigitalAnvilEntity;
import com.cyledex.data_energistics.common.entity.explosive.DataNukePrimedEntity;
import com.cyledex.data_energistics.common.entity.projectile.OrbitalAnnihilatorProjectileEntity;
import com.cyledex.data_energistics.common.entity.projectile.OrbitingLightSaberEntity;
import com.cyledex.data_energistics.common.entity.projectile.SanctifierBladeEntity;
import com.cyledex.data_energistics.common.entity.projectile.ThrownLightSaberEntity;
import com.cyledex.data_energistics.common.entity.projectile.cannon.ElementalGrenade;
import com.cyledex.data_energistics.common.entity.projectile.cannon.MatterConvergingBoltEntity;
import com.cyledex.data_energistics.common.weapon.platform.flight.FloatingGunFlight;
import com.cyledex.data_energistics.common.weapon.platform.projectile.FloatingGunProjectile;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Entity type register. Holds only the entity types whose classes are in the build.
 */
public final class DEEntities {
    /**
     * Every holder below is added to this register, so each entity id becomes
     * data_energistics:<path>. The string passed to build on each builder repeats that same path.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "data_energistics");

    /**
     * A deployed floating gun. It lives only while its owner wears the platform, so it is never
     * saved or summoned.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FloatingGunFlight>> FLOATING_GUN_FLIGHT =
            ENTITY_TYPES.register("floating_gun_flight", () -> EntityType.Builder.<FloatingGunFlight>of(FloatingGunFlight::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .noSave()
                    .noSummon()
                    .build("floating_gun_flight"));

    /** A floating gun's shot (bolt, orb, grenade or sniper beam); it expires within 200 ticks. */
    public static final DeferredHolder<EntityType<?>, EntityType<FloatingGunProjectile>> FLOATING_GUN_PROJECTILE =
            ENTITY_TYPES.register("floating_gun_projectile", () -> EntityType.Builder.<FloatingGunProjectile>of(FloatingGunProjectile::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .build("floating_gun_projectile"));

    /** Sized like vanilla's primed TNT. */
    public static final DeferredHolder<EntityType<?>, EntityType<DataNukePrimedEntity>> DATA_NUKE_PRIMED =
            ENTITY_TYPES.register("data_nuke_primed", () -> EntityType.Builder.<DataNukePrimedEntity>of(DataNukePrimedEntity::new, MobCategory.MISC)
                    .sized(0.98F, 0.98F)
                    .build("data_nuke_primed"));

    /**
     * A half-block cube hitbox with the builder's defaults. Unlike FLOATING_GUN_FLIGHT it does not
     * call noSave, so it is written out with its chunk.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrbitalAnnihilatorProjectileEntity>> ORBITAL_ANNIHILATOR_PROJECTILE =
            ENTITY_TYPES.register("orbital_annihilator_projectile", () -> EntityType.Builder
                    .<OrbitalAnnihilatorProjectileEntity>of(OrbitalAnnihilatorProjectileEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .build("orbital_annihilator_projectile"));

    /**
     * Same 0.5 by 0.5 hitbox and default saving as the orbital annihilator projectile. Nothing
     * here limits its lifetime; that rests with the entity class.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OrbitingLightSaberEntity>> ORBITING_LIGHT_SABER =
            ENTITY_TYPES.register("orbiting_light_saber", () -> EntityType.Builder
                    .<OrbitingLightSaberEntity>of(OrbitingLightSaberEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .build("orbiting_light_saber"));

    /** The sanctifier's secondary blade, thrown at a target and recalled to its owner. */
    public static final DeferredHolder<EntityType<?>, EntityType<SanctifierBladeEntity>> SANCTIFIER_BLADE =
            ENTITY_TYPES.register("sanctifier_blade", () -> EntityType.Builder
                    .<SanctifierBladeEntity>of(SanctifierBladeEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .build("sanctifier_blade"));

    /** A thrown light saber, flying out and back to its owner. */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownLightSaberEntity>> THROWN_LIGHT_SABER =
            ENTITY_TYPES.register("thrown_light_saber", () -> EntityType.Builder
                    .<ThrownLightSaberEntity>of(ThrownLightSaberEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .build("thrown_light_saber"));

    /** The matter converging crossbow's bolt (crossbow and rail modes). */
    public static final DeferredHolder<EntityType<?>, EntityType<MatterConvergingBoltEntity>> MATTER_CONVERGING_BOLT =
            ENTITY_TYPES.register("matter_converging_bolt", () -> EntityType.Builder
                    .<MatterConvergingBoltEntity>of(MatterConvergingBoltEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .build("matter_converging_bolt"));

    /** The matter converging crossbow's grenade (grenade mode). */
    public static final DeferredHolder<EntityType<?>, EntityType<ElementalGrenade>> ELEMENTAL_GRENADE =
            ENTITY_TYPES.register("elemental_grenade", () -> EntityType.Builder
                    .<ElementalGrenade>of(ElementalGrenade::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .build("elemental_grenade"));

    /** Sized and tracked like vanilla's falling block. */
    public static final DeferredHolder<EntityType<?>, EntityType<FallingDigitalAnvilEntity>> FALLING_DIGITAL_ANVIL =
            ENTITY_TYPES.register("falling_digital_anvil", () -> EntityType.Builder
                    .<FallingDigitalAnvilEntity>of(FallingDigitalAnvilEntity::new, MobCategory.MISC)
                    .sized(0.98F, 0.98F)
                    .clientTrackingRange(10)
                    .updateInterval(20)
                    .build("falling_digital_anvil"));

    /**
     * Private constructor so the class is used only through its static holders.
     */
    private DEEntities() {
    }

    /**
     * Attaches the register to the mod bus so it adds every type above when the registry event
     * fires. All holders are created during class initialisation, so they are already in the
     * register when this runs. Call it once, during mod construction.
     */
    public static void register(IEventBus modEventBus) {
        ENTITY_TYPES.register(modEventBus);
    }
}
