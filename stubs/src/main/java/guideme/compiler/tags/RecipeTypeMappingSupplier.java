// Stand-in for GuideME's RecipeTypeMappingSupplier: found through ServiceLoader when a guide is compiled, it tells which
// guide block shows a recipe of each recipe type.
package guideme.compiler.tags;

import guideme.document.block.LytBlock;

import java.util.function.Function;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;

public interface RecipeTypeMappingSupplier {
    void collect(RecipeTypeMappings mappings);

    interface RecipeTypeMappings {
        <T extends Recipe<C>, C extends RecipeInput> void add(RecipeType<T> recipeType, Function<RecipeHolder<T>, LytBlock> factory);
    }
}
