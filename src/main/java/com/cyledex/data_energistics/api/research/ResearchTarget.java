/*
 * Describes which items an upgrade node targets, and tests a stack against it by registry id
 * first, then by each tag in turn.
 */
package com.cyledex.data_energistics.api.research;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;
import it.unimi.dsi.fastutil.objects.ObjectSets;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

/**
 * The items an item-upgrade node applies to: item ids, item tags, or both. Either one matching is
 * enough; an empty stack never matches.
 */
public record ResearchTarget(ObjectSet<ResourceLocation> items, ObjectSet<ResourceLocation> tags) {
    /**
     * Matches nothing, since both sets are empty.
     */
    public static final ResearchTarget NONE = new ResearchTarget(ObjectSets.emptySet(), ObjectSets.emptySet());

    /**
     * Copies both sets into fresh unmodifiable sets, so later changes to the caller's sets never
     * reach the target.
     */
    public ResearchTarget {
        items = ObjectSets.unmodifiable(new ObjectOpenHashSet<>(items));
        tags = ObjectSets.unmodifiable(new ObjectOpenHashSet<>(tags));
    }

    /**
     * A target for one item id and no tags.
     */
    public static ResearchTarget item(ResourceLocation itemId) {
        return new ResearchTarget(ObjectSets.singleton(itemId), ObjectSets.emptySet());
    }

    public boolean matches(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (items.contains(BuiltInRegistries.ITEM.getKey(stack.getItem()))) return true;
        for (ResourceLocation tag : tags) {
            // The tag key is rebuilt from the id on every check, and the loop stops at the first
            // tag the stack carries.
            if (stack.is(TagKey.create(Registries.ITEM, tag))) return true;
        }
        return false;
    }
}
