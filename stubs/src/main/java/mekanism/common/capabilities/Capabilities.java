// Stand-in for Mekanism's Capabilities: its handler capabilities (only the energy one is asked for).
package mekanism.common.capabilities;

import mekanism.api.energy.IStrictEnergyHandler;

import net.minecraft.resources.ResourceLocation;

public final class Capabilities {
    public static final MultiTypeCapability<IStrictEnergyHandler> STRICT_ENERGY =
            new MultiTypeCapability<>(ResourceLocation.fromNamespaceAndPath("mekanism", "strict_energy_handler"), IStrictEnergyHandler.class);

    private Capabilities() {
    }
}
