// Stand-in for NeoForge's NeoForgeMod: the attributes and fluid types NeoForge adds.
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.neoforge.fluids.FluidType;

public final class NeoForgeMod {
    /** Above zero, the player may fly as in creative. */
    public static final Holder<Attribute> CREATIVE_FLIGHT =
            new Holder.Reference<>(new Attribute("neoforge.creative_flight", 0.0) { });
    public static final Holder<FluidType> WATER_TYPE = new Holder.Reference<>(new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.water")));

    private NeoForgeMod() {
    }
}
