// Stand-in for AE2's AEFluidKeys: the key type of fluids, in millibuckets shown as buckets ("B").
package appeng.api.stacks;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class AEFluidKeys extends AEKeyType {
    static final AEFluidKeys INSTANCE = new AEFluidKeys();

    private AEFluidKeys() {
        super(ResourceLocation.fromNamespaceAndPath("ae2", "f"), AEFluidKey.class, Component.translatable("gui.ae2.Fluids"));
    }

    @Override
    public MapCodec<AEFluidKey> codec() {
        return AEFluidKey.MAP_CODEC;
    }

    @Override
    public AEFluidKey readFromPacket(RegistryFriendlyByteBuf input) {
        // Only the fluid id travels here, while AE2's packets also carry the fluid's data
        // components.
        return AEFluidKey.of(BuiltInRegistries.FLUID.get(input.readResourceLocation()));
    }

    @Override
    public int getAmountPerOperation() {
        return 125;
    }

    @Override
    public int getAmountPerUnit() {
        return AEFluidKey.AMOUNT_BUCKET;
    }

    @Override
    public String getUnitSymbol() {
        return "B";
    }
}
