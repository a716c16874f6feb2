// Stand-in for Astral Sorcery's RecipeTypesAS: the recipe types of its altar and infuser.
package hellfirepvp.astralsorcery.common.lib;

import hellfirepvp.astralsorcery.common.recipe.altar.AltarRecipe;
import hellfirepvp.astralsorcery.common.recipe.infusion.InfusionRecipe;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

public final class RecipeTypesAS {
    /**
     * RecipeType.simple only makes the type, and nothing in this stub registers it, unlike Astral
     * Sorcery, which registers its recipe types so that recipes of them can load.
     */
    private static final RecipeType<AltarRecipe> ALTAR = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("astralsorcery", "altar"));
    private static final RecipeType<InfusionRecipe> INFUSION = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("astralsorcery", "infusion"));

    public static final Supplier<RecipeType<AltarRecipe>> ALTAR_CRAFTING_TYPE = () -> ALTAR;
    public static final Supplier<RecipeType<InfusionRecipe>> INFUSION_TYPE = () -> INFUSION;

    private RecipeTypesAS() {
    }
}
