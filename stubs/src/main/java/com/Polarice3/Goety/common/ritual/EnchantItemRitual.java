// Stand-in for Goety's EnchantItemRitual: a ritual that enchants the activation item for a cost in levels.
package com.Polarice3.Goety.common.ritual;

import net.minecraft.world.item.ItemStack;

public class EnchantItemRitual {
    private final int levelCost;

    public EnchantItemRitual(int levelCost) {
        this.levelCost = levelCost;
    }

    /** The levels the caster pays to enchant the activation item. */
    public int getLevelCost(ItemStack activation) {
        return levelCost;
    }
}
