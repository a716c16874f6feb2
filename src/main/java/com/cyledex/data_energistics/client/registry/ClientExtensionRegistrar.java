/*
 * Registers client fluid-type extensions when the client extensions event fires. registerFluid
 * builds the still and flowing texture locations from a name and registers an anonymous extension
 * that returns them for the given fluid type. The fluid types are read with get() at the time the
 * event fires.
 */
package com.cyledex.data_energistics.client.registry;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.data.DEFluids;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.fluids.FluidType;

import org.jspecify.annotations.NullMarked;

/**
 * Client extensions of the mod's objects: each fluid type draws its own still and flowing textures,
 * block/fluid/<name>_still and block/fluid/<name>_flow.
 */
@NullMarked
public final class ClientExtensionRegistrar {
    private ClientExtensionRegistrar() {
    }

    public static void register(RegisterClientExtensionsEvent event) {
        registerFluid(event, DEFluids.ENDER_TYPE.get(), "ender");
        registerFluid(event, DEFluids.DATA_CORROSION_LIQUID_TYPE.get(), "data_corrosion_liquid");
    }

    private static void registerFluid(RegisterClientExtensionsEvent event, FluidType type, String name) {
        // The locations are computed once and captured by the anonymous class; for example,
        // "ender" gives block/fluid/ender_still and block/fluid/ender_flow in the mod's namespace.
        ResourceLocation still = Data_Energistics.id("block/fluid/" + name + "_still");
        ResourceLocation flowing = Data_Energistics.id("block/fluid/" + name + "_flow");
        event.registerFluidType(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return still;
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return flowing;
            }
        }, type);
    }
}
