// Stand-in for AE2's AEFluidKey: a fluid, counted in millibuckets and shown in buckets. Saves as its fluid's id.
package appeng.api.stacks;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jspecify.annotations.Nullable;

public final class AEFluidKey extends AEKey {
    public static final int AMOUNT_BUCKET = 1000;

    public static final MapCodec<AEFluidKey> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            ResourceLocation.CODEC.validate(id -> BuiltInRegistries.FLUID.containsKey(id) && !BuiltInRegistries.FLUID.get(id).isSame(Fluids.EMPTY)
                    ? DataResult.success(id)
                    : DataResult.error(() -> "Unknown fluid " + id)).fieldOf("id").forGetter(AEFluidKey::getId)
    ).apply(instance, id -> of(BuiltInRegistries.FLUID.get(id))));
    public static final Codec<AEFluidKey> CODEC = MAP_CODEC.codec();

    private final Fluid fluid;

    private AEFluidKey(Fluid fluid) {
        this.fluid = fluid;
    }

    public static AEFluidKey of(Fluid fluid) {
        if (fluid.isSame(Fluids.EMPTY)) {
            throw new IllegalArgumentException("Fluid key of the empty fluid");
        }
        return new AEFluidKey(fluid);
    }

    /** The key of a stack's fluid, or null for an empty stack. */
    public static @Nullable AEFluidKey of(FluidStack stack) {
        // Only the fluid is kept, so this stub drops the stack's data components, which AE2's
        // fluid keys keep and compare.
        return stack.isEmpty() ? null : of(stack.getFluid());
    }

    @Override
    public AEKeyType getType() {
        return AEKeyType.fluids();
    }

    public Fluid getFluid() {
        return fluid;
    }

    public boolean matches(FluidStack stack) {
        // Compares the fluid alone, unlike AE2, which also compares data components, so stacks
        // that differ only in components match here.
        return !stack.isEmpty() && stack.getFluid().isSame(fluid);
    }

    public FluidStack toStack(int amount) {
        return new FluidStack(fluid, amount);
    }

    @Override
    public ResourceLocation getId() {
        return Objects.requireNonNull(BuiltInRegistries.FLUID.getKey(fluid));
    }

    @Override
    public void writeToPacket(RegistryFriendlyByteBuf data) {
        data.writeResourceLocation(getId());
    }

    @Override
    protected Component computeDisplayName() {
        return Component.translatable("fluid." + getId().getNamespace() + "." + getId().getPath());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AEFluidKey key && key.fluid == fluid;
    }

    @Override
    public int hashCode() {
        return fluid.hashCode();
    }

    @Override
    public String toString() {
        return getId().toString();
    }
}
