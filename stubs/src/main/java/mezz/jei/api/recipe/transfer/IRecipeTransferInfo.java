// Stand-in for JEI's IRecipeTransferInfo: which slots of a menu a recipe of one type moves items between. No member
// of it is called here.
package mezz.jei.api.recipe.transfer;

import net.minecraft.world.inventory.AbstractContainerMenu;

public interface IRecipeTransferInfo<C extends AbstractContainerMenu, R> {
}
