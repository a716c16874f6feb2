/*
 * Supplies search strings for a displayed item stack as a fastutil ObjectList.
 */
package com.cyledex.data_energistics.api.registry.search;

import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.world.item.ItemStack;

public interface TrinityPatternSearchTermContributor {
    ObjectList<String> searchTermsFast(ItemStack displayStack);
}
