// Stand-in for Applied Flux's FluxKey: energy of one EnergyType stored in the ME network as an AE key.
package com.glodblock.github.appflux.common.me.key;

import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKey;

import com.glodblock.github.appflux.common.me.key.type.EnergyType;
import com.glodblock.github.appflux.common.me.key.type.FluxKeyType;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class FluxKey extends AEKey {
    private static final Map<EnergyType, FluxKey> KEYS = new EnumMap<>(EnergyType.class);

    private final EnergyType energyType;

    private FluxKey(EnergyType energyType) {
        this.energyType = energyType;
    }

    public static synchronized FluxKey of(EnergyType energyType) {
        return KEYS.computeIfAbsent(energyType, FluxKey::new);
    }

    public EnergyType getEnergyType() {
        return energyType;
    }

    @Override
    public AEKeyType getType() {
        return FluxKeyType.TYPE;
    }

    @Override
    public ResourceLocation getId() {
        return ResourceLocation.fromNamespaceAndPath("appflux", energyType.name().toLowerCase(java.util.Locale.ROOT));
    }

    @Override
    public void writeToPacket(RegistryFriendlyByteBuf data) {
        data.writeVarInt(energyType.ordinal());
    }

    @Override
    protected Component computeDisplayName() {
        return Component.literal(energyType.name());
    }
}
