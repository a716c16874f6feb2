/*
 * Describes a reassembler recipe with three kinds of inputs and one or more item results. Items
 * are matched by CountedItemInputMatcher across any slots; fluids and AE keys are matched by
 * summing, per required key, the amounts held by every offered stack of that key. The data codec
 * enforces positive counts, positive amounts and at least one result, while the network codec
 * carries the same lists without those checks. Only the first result comes out of assemble.
 */
package com.cyledex.data_energistics.api.recipe.reassembler;

import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.api.recipe.lookup.CountedItemInputMatcher;
import com.cyledex.data_energistics.common.data.DERecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * A data ripper reassembler recipe: counted items, fluid amounts and AE key amounts in, item results out. The items
 * may be spread over any slots; each fluid and key needs its amount summed over the inputs that hold it.
 */
public record DataRipperReassemblerRecipe(
        List<CountedItemInputMatcher.Requirement> items,
        List<GenericStack> fluids,
        List<GenericStack> keys,
        List<ItemStack> results) implements Recipe<DataRipperReassemblerRecipeInput> {
    /**
     * Count is optional and defaults to 1; zero or negative counts fail the decode.
     */
    private static final MapCodec<CountedItemInputMatcher.Requirement> REQUIREMENT_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(CountedItemInputMatcher.Requirement::ingredient),
            Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("count", 1).forGetter(CountedItemInputMatcher.Requirement::count)
    ).apply(instance, CountedItemInputMatcher.Requirement::new));
    /**
     * Rejects zero and negative amounts, so every required fluid or key asks for at least 1.
     */
    private static final Codec<GenericStack> AMOUNT_CODEC = GenericStack.CODEC.validate(stack -> stack.amount() > 0L
            ? DataResult.success(stack) : DataResult.error(() -> "Reassembler input amount must be positive: " + stack));

    /**
     * Items, fluids and keys may all be left out and become empty lists, but results needs at
     * least one entry, which the getFirst calls below rely on.
     */
    public static final MapCodec<DataRipperReassemblerRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            REQUIREMENT_CODEC.codec().listOf().optionalFieldOf("items", List.of()).forGetter(DataRipperReassemblerRecipe::items),
            AMOUNT_CODEC.listOf().optionalFieldOf("fluids", List.of()).forGetter(DataRipperReassemblerRecipe::fluids),
            AMOUNT_CODEC.listOf().optionalFieldOf("keys", List.of()).forGetter(DataRipperReassemblerRecipe::keys),
            ItemStack.CODEC.listOf(1, Integer.MAX_VALUE).fieldOf("results").forGetter(DataRipperReassemblerRecipe::results)
    ).apply(instance, DataRipperReassemblerRecipe::new));

    /**
     * Encodes each list in field order, item requirements as an ingredient plus a variable-length
     * count; no range or positivity checks run on this path.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DataRipperReassemblerRecipe> STREAM_CODEC = StreamCodec.composite(
            StreamCodec.<RegistryFriendlyByteBuf, CountedItemInputMatcher.Requirement, Ingredient, Integer>composite(
                    Ingredient.CONTENTS_STREAM_CODEC, CountedItemInputMatcher.Requirement::ingredient,
                    ByteBufCodecs.VAR_INT, CountedItemInputMatcher.Requirement::count,
                    CountedItemInputMatcher.Requirement::new).apply(ByteBufCodecs.list()), DataRipperReassemblerRecipe::items,
            GenericStack.STREAM_CODEC.apply(ByteBufCodecs.list()), DataRipperReassemblerRecipe::fluids,
            GenericStack.STREAM_CODEC.apply(ByteBufCodecs.list()), DataRipperReassemblerRecipe::keys,
            ItemStack.STREAM_CODEC.apply(ByteBufCodecs.list()), DataRipperReassemblerRecipe::results,
            DataRipperReassemblerRecipe::new);

    /**
     * Copies every list so the record is unmodifiable and detached from the caller; any null list
     * or element throws NullPointerException.
     */
    public DataRipperReassemblerRecipe {
        items = List.copyOf(items);
        fluids = List.copyOf(fluids);
        keys = List.copyOf(keys);
        results = List.copyOf(results);
    }

    @Override
    public boolean matches(DataRipperReassemblerRecipeInput input, Level level) {
        // A non-null result from the matcher counts as an item match; fluids and keys are only
        // checked after items pass.
        return CountedItemInputMatcher.match(items, input.items()) != null
                && covers(fluids, input.fluidInputs()) && covers(keys, input.keyInputs());
    }

    /**
     * For each requirement, sums the amounts of every offered stack with an equal key, skipping
     * null slots. For example, needing 1000 of a fluid offered as 600 and 500 in two slots sums to
     * 1100 and passes. Each requirement is compared against the full offered total independently,
     * and an empty required list always passes.
     */
    private static boolean covers(List<GenericStack> required, List<@Nullable GenericStack> offered) {
        for (GenericStack need : required) {
            long available = 0L;
            for (GenericStack stack : offered) {
                if (stack != null && stack.what().equals(need.what())) {
                    // Saturating addition means many large offered stacks cannot wrap around to a
                    // small or negative total.
                    available = saturatedAdd(available, stack.amount());
                }
            }
            // Fails on the first requirement that is short; later requirements are not checked.
            if (available < need.amount()) {
                return false;
            }
        }
        return true;
    }

    private static long saturatedAdd(long first, long second) {
        // May wrap on overflow; the next line detects that.
        long sum = first + second;
        // Overflow happened when the sum's sign differs from both operands' signs, which makes
        // both XORs negative. Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE, both XORs have the sign
        // bit set, and MAX_VALUE is returned instead.
        return ((first ^ sum) & (second ^ sum)) < 0 ? Long.MAX_VALUE : sum;
    }

    @Override
    public ItemStack assemble(DataRipperReassemblerRecipeInput input, HolderLookup.Provider registries) {
        // Only the first result is built here; any further results are not produced by this
        // method.
        return results.getFirst().copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Never fits a crafting grid.
        return false;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // The first stored result itself, not a copy.
        return results.getFirst();
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // Resolved from DERecipes on each call.
        return DERecipes.DATA_RIPPER_REASSEMBLER_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return DERecipes.DATA_RIPPER_REASSEMBLER_TYPE.get();
    }

    @Override
    public boolean isSpecial() {
        // Kept out of the vanilla recipe book.
        return true;
    }
}
