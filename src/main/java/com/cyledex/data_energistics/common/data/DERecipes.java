package com.cyledex.data_energistics.common.data;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.recipe.incineration.IncinerationRecipe;
import com.cyledex.data_energistics.api.recipe.incineration.IncinerationRecipeSerializer;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's recipe types and their serializers.
 */
public final class DERecipes {
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "data_energistics");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "data_energistics");

    public static final DeferredHolder<RecipeType<?>, RecipeType<IncinerationRecipe>> INCINERATION_TYPE =
            RECIPE_TYPES.register("incineration", () -> RecipeType.simple(Data_Energistics.id("incineration")));
    public static final DeferredHolder<RecipeSerializer<?>, IncinerationRecipeSerializer> INCINERATION_SERIALIZER =
            RECIPE_SERIALIZERS.register("incineration", IncinerationRecipeSerializer::new);

    private DERecipes() {
    }

    public static void register(IEventBus modEventBus) {
        RECIPE_TYPES.register(modEventBus);
        RECIPE_SERIALIZERS.register(modEventBus);
    }
}
