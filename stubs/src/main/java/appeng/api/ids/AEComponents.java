// Stand-in for AE2's AEComponents: the data components AE2 puts on its items (here the encoded patterns, stored energy and the entangled singularity's frequency).
package appeng.api.ids;

import appeng.crafting.pattern.EncodedCraftingPattern;
import appeng.crafting.pattern.EncodedProcessingPattern;
import appeng.crafting.pattern.EncodedSmithingTablePattern;
import appeng.crafting.pattern.EncodedStonecuttingPattern;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.codec.ByteBufCodecs;

public final class AEComponents {
    public static final DataComponentType<EncodedCraftingPattern> ENCODED_CRAFTING_PATTERN =
            DataComponentType.<EncodedCraftingPattern>builder().build();
    public static final DataComponentType<EncodedProcessingPattern> ENCODED_PROCESSING_PATTERN =
            DataComponentType.<EncodedProcessingPattern>builder().build();
    public static final DataComponentType<EncodedSmithingTablePattern> ENCODED_SMITHING_TABLE_PATTERN =
            DataComponentType.<EncodedSmithingTablePattern>builder().build();
    public static final DataComponentType<EncodedStonecuttingPattern> ENCODED_STONECUTTING_PATTERN =
            DataComponentType.<EncodedStonecuttingPattern>builder().build();

    /** AE power stored in a powered item, in AE. */
    public static final DataComponentType<Double> STORED_ENERGY = DataComponentType.<Double>builder()
            .persistent(Codec.DOUBLE).networkSynchronized(ByteBufCodecs.DOUBLE).build();
    public static final DataComponentType<Long> ENTANGLED_SINGULARITY_ID =
            DataComponentType.<Long>builder().persistent(Codec.LONG).networkSynchronized(ByteBufCodecs.VAR_LONG).build();

    private AEComponents() {
    }
}
