/*
 * Registers two fluids, liquid ender and data corrosion liquid, each as one FluidType plus a
 * source and a flowing Fluid. The types and the fluids sit in two separate deferred registers, and
 * register attaches both to the mod bus. Both forms of a fluid are built from Properties that
 * point at the same three holders. That is how the source finds its flowing form, the flowing form
 * finds its source, and both find their type.
 */
package com.cyledex.data_energistics.common.data;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The mod's fluids: liquid ender and data corrosion liquid, each a source and a flowing form sharing
 * one fluid type.
 */
public final class DEFluids {
    /**
     * Fluid types live in NeoForge's own registry, which is separate from the vanilla fluid
     * registry used by FLUIDS. Each needs its own register.
     */
    public static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "data_energistics");
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, "data_energistics");

    public static final DeferredHolder<FluidType, FluidType> ENDER_TYPE = FLUID_TYPES.register("ender",
            () -> new FluidType(FluidType.Properties.create().descriptionId("fluid_type.data_energistics.ender")));
    public static final DeferredHolder<FluidType, FluidType> DATA_CORROSION_LIQUID_TYPE = FLUID_TYPES.register("data_corrosion_liquid",
            () -> new FluidType(FluidType.Properties.create().descriptionId("fluid_type.data_energistics.data_corrosion_liquid")));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> ENDER =
            FLUIDS.register("ender", () -> new BaseFlowingFluid.Source(enderProperties()));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING_ENDER =
            FLUIDS.register("flowing_ender", () -> new BaseFlowingFluid.Flowing(enderProperties()));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> DATA_CORROSION_LIQUID =
            FLUIDS.register("data_corrosion_liquid", () -> new BaseFlowingFluid.Source(dataCorrosionProperties()));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING_DATA_CORROSION_LIQUID =
            FLUIDS.register("flowing_data_corrosion_liquid", () -> new BaseFlowingFluid.Flowing(dataCorrosionProperties()));

    private DEFluids() {
    }

    /**
     * Builds a fresh Properties on every call, but every call points at the same three holders.
     * The source and flowing forms therefore resolve to each other and to ENDER_TYPE. It is called
     * only inside the register suppliers, which run at registry time after class initialisation
     * has assigned ENDER and FLOWING_ENDER, so the holder references passed here are never null.
     */
    private static BaseFlowingFluid.Properties enderProperties() {
        return new BaseFlowingFluid.Properties(ENDER_TYPE, ENDER, FLOWING_ENDER);
    }

    /**
     * Same pattern as enderProperties, for the data corrosion liquid's type, source and flowing
     * holders.
     */
    private static BaseFlowingFluid.Properties dataCorrosionProperties() {
        return new BaseFlowingFluid.Properties(DATA_CORROSION_LIQUID_TYPE, DATA_CORROSION_LIQUID, FLOWING_DATA_CORROSION_LIQUID);
    }

    /**
     * Both registers must be attached. Without FLUID_TYPES, the type holders that the fluids'
     * properties point at would never be bound.
     */
    public static void register(IEventBus modEventBus) {
        FLUID_TYPES.register(modEventBus);
        FLUIDS.register(modEventBus);
    }
}
