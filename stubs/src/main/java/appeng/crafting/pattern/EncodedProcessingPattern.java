// Stand-in for AE2's EncodedProcessingPattern: what an encoded processing pattern item holds (sparse inputs and
// outputs; an empty slot is null), with the codecs that save and sync it.
package appeng.crafting.pattern;

import appeng.api.stacks.GenericStack;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import org.jspecify.annotations.Nullable;

public record EncodedProcessingPattern(List<@Nullable GenericStack> sparseInputs, List<@Nullable GenericStack> sparseOutputs) {
    /** A slot saves as its stack, an empty one as an empty map (as GenericStack.writeTag saves none). */
    private static final Codec<Optional<GenericStack>> SLOT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Optional<GenericStack> input) {
            return input.isEmpty() ? DataResult.success(ops.createMap(Map.of())) : GenericStack.CODEC.encodeStart(ops, input.get());
        }

        @Override
        public <T> DataResult<Optional<GenericStack>> parse(DynamicOps<T> ops, T input) {
            DataResult<Map<String, T>> map = ops.getMap(input);
            return map.isSuccess() && map.getOrThrow().isEmpty()
                    ? DataResult.success(Optional.empty())
                    : GenericStack.CODEC.parse(ops, input).map(Optional::of);
        }
    };
    private static final Codec<List<@Nullable GenericStack>> SPARSE_CODEC =
            SLOT_CODEC.listOf().xmap(EncodedProcessingPattern::sparse, EncodedProcessingPattern::slots);
    private static final StreamCodec<RegistryFriendlyByteBuf, List<@Nullable GenericStack>> SPARSE_STREAM_CODEC =
            ByteBufCodecs.optional(GenericStack.STREAM_CODEC).apply(ByteBufCodecs.list())
                    .map(EncodedProcessingPattern::sparse, EncodedProcessingPattern::slots);

    public static final Codec<EncodedProcessingPattern> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            SPARSE_CODEC.fieldOf("sparse_inputs").forGetter(EncodedProcessingPattern::sparseInputs),
            SPARSE_CODEC.fieldOf("sparse_outputs").forGetter(EncodedProcessingPattern::sparseOutputs)
    ).apply(instance, EncodedProcessingPattern::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, EncodedProcessingPattern> STREAM_CODEC = StreamCodec.composite(
            SPARSE_STREAM_CODEC, EncodedProcessingPattern::sparseInputs,
            SPARSE_STREAM_CODEC, EncodedProcessingPattern::sparseOutputs,
            EncodedProcessingPattern::new);

    private static List<@Nullable GenericStack> sparse(List<Optional<GenericStack>> slots) {
        return slots.stream().map(slot -> slot.orElse(null)).toList();
    }

    private static List<Optional<GenericStack>> slots(List<@Nullable GenericStack> sparse) {
        return sparse.stream().map(Optional::ofNullable).toList();
    }
}
