/*
 * Wraps an AE2 key and an amount as JEI's ingredient type for the mod's own resources. The Helper
 * tells JEI how to name, identify and copy an ingredient. The Renderer draws the key and builds
 * its tooltip through AE2's key rendering, adding the amount as a last line. The plugin registers
 * the type, the Helper and the Renderer together.
 */
package com.cyledex.data_energistics.integration.viewer.jei.ingredient;

import appeng.api.client.AEKeyRendering;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AmountFormat;
import appeng.api.stacks.GenericStack;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.UidContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.TooltipFlag;

import org.jspecify.annotations.Nullable;

/**
 * One of the mod's own AE2 resources (data, data flow, echo, experience, stellar flux) as a JEI ingredient, with an
 * amount; it is shown, looked up and dragged like an item.
 */
public record DataResourceJeiIngredient(AEKey key, long amount) {
    /**
     * A lambda returning the record class is the whole type. The plugin's registration and the JEI
     * stack handler both use this one instance.
     */
    public static final IIngredientType<DataResourceJeiIngredient> TYPE = () -> DataResourceJeiIngredient.class;

    public GenericStack asGenericStack() {
        return new GenericStack(key, amount);
    }

    /** What JEI knows of the ingredients: one per key, its name and id are the key's. */
    public static final class Helper implements IIngredientHelper<DataResourceJeiIngredient> {
        @Override
        public IIngredientType<DataResourceJeiIngredient> getIngredientType() {
            return TYPE;
        }

        @Override
        public String getDisplayName(DataResourceJeiIngredient ingredient) {
            return ingredient.key().getDisplayName().getString();
        }

        @Override
        public Object getUid(DataResourceJeiIngredient ingredient, UidContext context) {
            // The key alone is the uid, so data x1 and data x500 count as the same ingredient.
            return ingredient.key();
        }

        @Override
        public ResourceLocation getResourceLocation(DataResourceJeiIngredient ingredient) {
            return ingredient.key().getId();
        }

        @Override
        public DataResourceJeiIngredient copyIngredient(DataResourceJeiIngredient ingredient) {
            // The record's fields can't be reassigned, so the same instance is handed back instead
            // of a copy.
            return ingredient;
        }

        @Override
        public String getErrorInfo(@Nullable DataResourceJeiIngredient ingredient) {
            // Prints the key and then the amount, as key x64 for an amount of 64; a null
            // ingredient yields the word null.
            return ingredient == null ? "null" : ingredient.key() + " x" + ingredient.amount();
        }
    }

    /** Drawn and described as AE2 draws and describes the key; the tooltip adds the amount. */
    public static final class Renderer implements IIngredientRenderer<DataResourceJeiIngredient> {
        @Override
        public void render(GuiGraphics guiGraphics, DataResourceJeiIngredient ingredient) {
            // The key is drawn at the origin, with no offset of its own.
            AEKeyRendering.drawInGui(Minecraft.getInstance(), guiGraphics, 0, 0, ingredient.key());
        }

        @Override
        public List<Component> getTooltip(DataResourceJeiIngredient ingredient, TooltipFlag tooltipFlag) {
            // AE2's lines are copied into a new list, so appending the amount leaves the list AE2
            // returned untouched.
            List<Component> lines = new ArrayList<>(AEKeyRendering.getTooltip(ingredient.key()));
            // The FULL format writes out the whole amount rather than a shortened one.
            lines.add(Component.literal(ingredient.key().formatAmount(ingredient.amount(), AmountFormat.FULL)));
            return lines;
        }
    }
}
