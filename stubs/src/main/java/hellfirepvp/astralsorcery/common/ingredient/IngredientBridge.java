// Stand-in for Astral Sorcery's IngredientBridge: one recipe slot that takes either an item ingredient or a fluid
// in a container item (a bucket, a flask) holding at least the asked amount.
package hellfirepvp.astralsorcery.common.ingredient;

import java.util.Arrays;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

import org.jspecify.annotations.Nullable;

public final class IngredientBridge {
    public static final IngredientBridge EMPTY = new IngredientBridge(Ingredient.EMPTY, null);

    private final Ingredient item;
    private final @Nullable SizedFluidIngredient fluid;

    private IngredientBridge(Ingredient item, @Nullable SizedFluidIngredient fluid) {
        this.item = item;
        this.fluid = fluid;
    }

    public static IngredientBridge of(Ingredient ingredient) {
        return new IngredientBridge(ingredient, null);
    }

    public static IngredientBridge of(SizedFluidIngredient fluid) {
        return new IngredientBridge(Ingredient.EMPTY, fluid);
    }

    public Type getIngredientType() {
        return fluid != null ? Type.FLUID : Type.ITEM;
    }

    public SizedFluidIngredient getFluidIngredient() {
        if (fluid == null) {
            throw new IllegalStateException("Not a fluid ingredient");
        }
        return fluid;
    }

    public boolean isEmpty() {
        return fluid == null && item.isEmpty();
    }

    public boolean test(ItemStack stack) {
        return fluid != null ? FluidUtil.getFluidContained(stack).filter(fluid::test).isPresent() : item.test(stack);
    }

    /** The items that fit: the ingredient's, or the buckets of the fluid. */
    public Stream<ItemStack> getItems() {
        if (fluid != null) {
            return Arrays.stream(fluid.getFluids()).map(stack -> new ItemStack(stack.getFluid().getBucket()));
        }
        return Arrays.stream(item.getItems());
    }

    public enum Type {
        ITEM,
        FLUID
    }
}
