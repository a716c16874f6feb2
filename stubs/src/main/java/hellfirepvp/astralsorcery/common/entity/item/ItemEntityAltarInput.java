// Stand-in for Astral Sorcery's ItemEntityAltarInput: an item floating over an altar as one of its inputs.
package hellfirepvp.astralsorcery.common.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntityAltarInput extends ItemEntity {
    public ItemEntityAltarInput(Level level, double x, double y, double z, ItemStack stack) {
        super(level, x, y, z, stack);
    }
}
