// Stand-in for Curios' IDynamicStackHandler: a resizable item handler of curio stacks.
package top.theillusivec4.curios.api.type.inventory;

import net.neoforged.neoforge.items.IItemHandlerModifiable;

public interface IDynamicStackHandler extends IItemHandlerModifiable {
    /** Adds amount empty slots at the end. */
    void grow(int amount);
}
