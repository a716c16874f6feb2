/*
 * Registers five recipe kinds, each as a RecipeType paired with a serializer under the same path,
 * in two deferred registers. Each type's name is built by Data_Energistics.id from the same path
 * as its registry key, so a type and its serializer share one id, such as incineration. Recipe
 * files select the serializer by that id, and code looking recipes up asks the recipe manager by
 * type. register must attach both registers to the mod bus during setup.
 */
package com.cyledex.data_energistics.common.data;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.recipe.condenser.CondenserOutputRecipe;
import com.cyledex.data_energistics.api.recipe.condenser.CondenserOutputRecipeSerializer;
import com.cyledex.data_energistics.api.recipe.containmentsphere.RadixContainmentSphereRightClickRecipe;
import com.cyledex.data_energistics.api.recipe.containmentsphere.RadixContainmentSphereRightClickRecipeSerializer;
import com.cyledex.data_energistics.api.recipe.incineration.IncinerationRecipe;
import com.cyledex.data_energistics.api.recipe.incineration.IncinerationRecipeSerializer;
import com.cyledex.data_energistics.api.recipe.reassembler.DataRipperReassemblerRecipe;
import com.cyledex.data_energistics.api.recipe.reassembler.DataRipperReassemblerRecipeSerializer;
import com.cyledex.data_energistics.api.recipe.timeshift.TimeShiftRecipe;
import com.cyledex.data_energistics.api.recipe.timeshift.TimeShiftRecipeSerializer;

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
    /**
     * Recipe types and serializers live in separate vanilla registries, so each needs its own
     * register.
     */
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "data_energistics");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "data_energistics");

    /**
     * RecipeType.simple makes a type with no behaviour beyond its identity; its toString returns
     * the id it was given.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<IncinerationRecipe>> INCINERATION_TYPE =
            RECIPE_TYPES.register("incineration", () -> RecipeType.simple(Data_Energistics.id("incineration")));
    /**
     * The serializer is created through its no-argument constructor when the serializer registry
     * event fires.
     */
    public static final DeferredHolder<RecipeSerializer<?>, IncinerationRecipeSerializer> INCINERATION_SERIALIZER =
            RECIPE_SERIALIZERS.register("incineration", IncinerationRecipeSerializer::new);

    /**
     * Condenser output pairs a type and serializer under condenser_output, following the
     * incineration pattern.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<CondenserOutputRecipe>> CONDENSER_OUTPUT_TYPE =
            RECIPE_TYPES.register("condenser_output", () -> RecipeType.simple(Data_Energistics.id("condenser_output")));
    public static final DeferredHolder<RecipeSerializer<?>, CondenserOutputRecipeSerializer> CONDENSER_OUTPUT_SERIALIZER =
            RECIPE_SERIALIZERS.register("condenser_output", CondenserOutputRecipeSerializer::new);

    /**
     * The containment sphere pair uses the id radix_containment_sphere_right_click for both the
     * type and the serializer.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<RadixContainmentSphereRightClickRecipe>> CONTAINMENT_SPHERE_TYPE =
            RECIPE_TYPES.register("radix_containment_sphere_right_click", () -> RecipeType.simple(Data_Energistics.id("radix_containment_sphere_right_click")));
    public static final DeferredHolder<RecipeSerializer<?>, RadixContainmentSphereRightClickRecipeSerializer> CONTAINMENT_SPHERE_SERIALIZER =
            RECIPE_SERIALIZERS.register("radix_containment_sphere_right_click", RadixContainmentSphereRightClickRecipeSerializer::new);

    /**
     * The data ripper reassembler pair is registered under data_ripper_reassembler.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<DataRipperReassemblerRecipe>> DATA_RIPPER_REASSEMBLER_TYPE =
            RECIPE_TYPES.register("data_ripper_reassembler", () -> RecipeType.simple(Data_Energistics.id("data_ripper_reassembler")));
    public static final DeferredHolder<RecipeSerializer<?>, DataRipperReassemblerRecipeSerializer> DATA_RIPPER_REASSEMBLER_SERIALIZER =
            RECIPE_SERIALIZERS.register("data_ripper_reassembler", DataRipperReassemblerRecipeSerializer::new);

    /**
     * The time shift pair is registered under time_shift.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<TimeShiftRecipe>> TIME_SHIFT_TYPE =
            RECIPE_TYPES.register("time_shift", () -> RecipeType.simple(Data_Energistics.id("time_shift")));
    public static final DeferredHolder<RecipeSerializer<?>, TimeShiftRecipeSerializer> TIME_SHIFT_SERIALIZER =
            RECIPE_SERIALIZERS.register("time_shift", TimeShiftRecipeSerializer::new);

    /**
     * Private constructor; the class only carries static holders.
     */
    private DERecipes() {
    }

    /**
     * Both registers must be attached. A serializer without its type, or the reverse, would leave
     * recipes that cannot be parsed or cannot be found.
     */
    public static void register(IEventBus modEventBus) {
        RECIPE_TYPES.register(modEventBus);
        RECIPE_SERIALIZERS.register(modEventBus);
    }
}
