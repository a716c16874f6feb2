// Stand-in for AE2's AEComponents: the data components AE2 puts on its items (here the encoded patterns, stored energy
// and the entangled singularity's frequency), registered under the ae2 namespace when this class loads, each saved
// and synced through its codecs.
package appeng.api.ids;

import appeng.crafting.pattern.EncodedCraftingPattern;
import appeng.crafting.pattern.EncodedProcessingPattern;
import appeng.crafting.pattern.EncodedSmithingTablePattern;
import appeng.crafting.pattern.EncodedStonecuttingPattern;

import com.mojang.serialization.Codec;

import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;

public final class AEComponents {
    public static final DataComponentType<EncodedCraftingPattern> ENCODED_CRAFTING_PATTERN = register("encoded_crafting_pattern",
            builder -> builder.persistent(EncodedCraftingPattern.CODEC).networkSynchronized(EncodedCraftingPattern.STREAM_CODEC));
    public static final DataComponentType<EncodedProcessingPattern> ENCODED_PROCESSING_PATTERN = register("encoded_processing_pattern",
            builder -> builder.persistent(EncodedProcessingPattern.CODEC).networkSynchronized(EncodedProcessingPattern.STREAM_CODEC));
    public static final DataComponentType<EncodedSmithingTablePattern> ENCODED_SMITHING_TABLE_PATTERN = register("encoded_smithing_table_pattern",
            builder -> builder.persistent(EncodedSmithingTablePattern.CODEC).networkSynchronized(EncodedSmithingTablePattern.STREAM_CODEC));
    public static final DataComponentType<EncodedStonecuttingPattern> ENCODED_STONECUTTING_PATTERN = register("encoded_stonecutting_pattern",
            builder -> builder.persistent(EncodedStonecuttingPattern.CODEC).networkSynchronized(EncodedStonecuttingPattern.STREAM_CODEC));

    /** AE power stored in a powered item, in AE. */
    public static final DataComponentType<Double> STORED_ENERGY = register("stored_energy",
            builder -> builder.persistent(Codec.DOUBLE).networkSynchronized(ByteBufCodecs.DOUBLE));
    public static final DataComponentType<Long> ENTANGLED_SINGULARITY_ID = register("entangled_singularity_id",
            builder -> builder.persistent(Codec.LONG).networkSynchronized(ByteBufCodecs.VAR_LONG));

    private AEComponents() {
    }

    private static <T> DataComponentType<T> register(String name, Consumer<DataComponentType.Builder<T>> customizer) {
        DataComponentType.Builder<T> builder = DataComponentType.builder();
        customizer.accept(builder);
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.fromNamespaceAndPath("ae2", name), builder.build());
    }
}
