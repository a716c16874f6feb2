// Stand-in for JEI's BasicRecipeTransferHandler: the transfer handler JEI builds from an IRecipeTransferInfo. The
// stand-in holds only that info; it moves nothing.
package mezz.jei.library.transfer;

import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;

import net.minecraft.world.inventory.AbstractContainerMenu;

public class BasicRecipeTransferHandler<C extends AbstractContainerMenu, R> {
    private final IRecipeTransferInfo<C, R> transferInfo;

    public BasicRecipeTransferHandler(IRecipeTransferInfo<C, R> transferInfo) {
        this.transferInfo = transferInfo;
    }
}
