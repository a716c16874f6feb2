/*
 * Mixin accessor that exposes the private transferInfo field of JEI's BasicRecipeTransferHandler.
 * Callers cast a handler instance to this interface and call the getter to read it.
 */
package com.cyledex.data_energistics.mixin.viewer.jei;

import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;
import mezz.jei.library.transfer.BasicRecipeTransferHandler;

import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jspecify.annotations.NullMarked;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@NullMarked
@Mixin(value = BasicRecipeTransferHandler.class, remap = false)
public interface BasicRecipeTransferHandlerAccessor<C extends AbstractContainerMenu, R> {
    /**
     * Remapping is off, so the field name is matched exactly as written.
     */
    @Accessor("transferInfo")
    IRecipeTransferInfo<C, R> dataEnergistics$getTransferInfo();
}
