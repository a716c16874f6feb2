// Stand-in for Applied Flux's FluxKeyType: the AE key type of stored energy.
package com.glodblock.github.appflux.common.me.key.type;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import com.glodblock.github.appflux.common.me.key.FluxKey;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class FluxKeyType extends AEKeyType {
    public static final FluxKeyType TYPE = new FluxKeyType();

    private static final MapCodec<FluxKey> CODEC = Codec.STRING.fieldOf("energy_type")
            .xmap(name -> FluxKey.of(EnergyType.valueOf(name)), key -> key.getEnergyType().name());

    private FluxKeyType() {
        super(ResourceLocation.fromNamespaceAndPath("appflux", "flux"), FluxKey.class, Component.literal("Flux"));
    }

    @Override
    public MapCodec<? extends AEKey> codec() {
        return CODEC;
    }

    @Override
    public AEKey readFromPacket(RegistryFriendlyByteBuf input) {
        return FluxKey.of(EnergyType.values()[input.readVarInt()]);
    }
}
