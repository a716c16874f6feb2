// Stand-in for AE2's EncodedCraftingPattern: what an encoded crafting pattern item holds (the grid's items, the
// result, the recipe's id and the substitution flags), with the codecs that save and sync it. Two hold the same when
// their stacks match.
package appeng.crafting.pattern;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Objects;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record EncodedCraftingPattern(List<ItemStack> inputs, ItemStack result, ResourceLocation recipeId,
                                     boolean canSubstitute, boolean canSubstituteFluids) {
    public static final Codec<EncodedCraftingPattern> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ItemStack.OPTIONAL_CODEC.listOf().fieldOf("inputs").forGetter(EncodedCraftingPattern::inputs),
            ItemStack.CODEC.fieldOf("result").forGetter(EncodedCraftingPattern::result),
            ResourceLocation.CODEC.fieldOf("recipe").forGetter(EncodedCraftingPattern::recipeId),
            Codec.BOOL.fieldOf("substitute").forGetter(EncodedCraftingPattern::canSubstitute),
            Codec.BOOL.fieldOf("substitute_fluids").forGetter(EncodedCraftingPattern::canSubstituteFluids)
    ).apply(instance, EncodedCraftingPattern::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, EncodedCraftingPattern> STREAM_CODEC = StreamCodec.composite(
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), EncodedCraftingPattern::inputs,
            ItemStack.STREAM_CODEC, EncodedCraftingPattern::result,
            ResourceLocation.STREAM_CODEC, EncodedCraftingPattern::recipeId,
            ByteBufCodecs.BOOL, EncodedCraftingPattern::canSubstitute,
            ByteBufCodecs.BOOL, EncodedCraftingPattern::canSubstituteFluids,
            EncodedCraftingPattern::new);

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof EncodedCraftingPattern that) || inputs.size() != that.inputs.size()) return false;
        for (int i = 0; i < inputs.size(); i++) {
            if (!ItemStack.matches(inputs.get(i), that.inputs.get(i))) return false;
        }
        return ItemStack.matches(result, that.result) && recipeId.equals(that.recipeId)
                && canSubstitute == that.canSubstitute && canSubstituteFluids == that.canSubstituteFluids;
    }

    @Override
    public int hashCode() {
        return Objects.hash(recipeId, canSubstitute, canSubstituteFluids);
    }
}
