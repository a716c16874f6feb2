// Stand-in for Astral Sorcery's AltarCraftingInput: what an altar recipe is matched against: the altar's 9 slots,
// the 25 relay places, the focus constellation and the crafting player.
package hellfirepvp.astralsorcery.common.recipe.altar;

import hellfirepvp.astralsorcery.common.constellation.IConstellation;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

import org.jspecify.annotations.Nullable;

public record AltarCraftingInput(@Nullable IConstellation focus, List<ItemStack> grid, List<ItemStack> relay, @Nullable UUID crafter)
        implements RecipeInput {
    /** An input for showing a recipe's outputs, crafted by nobody. */
    public static AltarCraftingInput createDisplay(@Nullable IConstellation focus, List<ItemStack> grid, List<ItemStack> relay) {
        return new AltarCraftingInput(focus, List.copyOf(grid), List.copyOf(relay), null);
    }

    @Override
    public ItemStack getItem(int index) {
        return index < grid.size() ? grid.get(index) : relay.get(index - grid.size());
    }

    @Override
    public int size() {
        return grid.size() + relay.size();
    }
}
