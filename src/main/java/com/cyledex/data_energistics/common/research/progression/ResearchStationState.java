/*
 * Holds one research station's mutable state: the target item, projects keyed by node id in
 * insertion order, pending refunds per key, material requests and two counters. save writes the
 * target (only when non-empty), revision, next order, projects and refunds into one compound tag.
 * load rebuilds a fresh state from that tag and throws IllegalArgumentException on inconsistent
 * data. materialRequests and lastTick are never written by save, so a loaded state starts with new
 * requests and lastTick at Long.MIN_VALUE.
 */
package com.cyledex.data_energistics.common.research.progression;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.api.research.ResearchInput;
import com.cyledex.data_energistics.api.research.ResearchScope;
import com.cyledex.data_energistics.common.research.crafting.ResearchMaterialRequests;
import com.cyledex.data_energistics.common.research.persistence.ResearchNbt;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class ResearchStationState {
    /**
     * Empty by default; load rejects any saved target whose count is above one.
     */
    public ItemStack target = ItemStack.EMPTY;
    public final Object2ObjectMap<ResourceLocation, ResearchProject> projects =
            new Object2ObjectLinkedOpenHashMap<>();
    public final Object2LongMap<AEKey> refunds = new Object2LongLinkedOpenHashMap<>();
    public final ResearchMaterialRequests materialRequests = new ResearchMaterialRequests();
    /**
     * load requires revision and nextOrder to be non-negative, and every saved project's order
     * must be strictly below nextOrder.
     */
    public long revision;
    public long nextOrder;
    /**
     * Long.MIN_VALUE marks a station that has not ticked; the value is not persisted.
     */
    public long lastTick = Long.MIN_VALUE;

    /**
     * True as soon as any project has ITEM_UPGRADE scope; load then also requires a non-empty
     * target.
     */
    public boolean locked() {
        return projects.values().stream().anyMatch(project ->
                project.node.scope() == ResearchScope.ITEM_UPGRADE);
    }

    public long runningCount() {
        return projects.values().stream().filter(project -> project.running).count();
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        var tag = new CompoundTag();
        // Leaving the key out for an empty target makes load's contains check fall back to
        // ItemStack.EMPTY.
        if (!target.isEmpty()) tag.put("target", target.save(registries));
        tag.putLong("revision", revision);
        tag.putLong("next_order", nextOrder);
        var work = new ListTag();
        projects.values().forEach(project -> work.add(project.save(registries)));
        tag.put("projects", work);
        var pending = new ListTag();
        // Refunds are written as ResearchInput entries in the linked map's insertion order.
        refunds.object2LongEntrySet().forEach(entry -> pending.add(ResearchNbt.input(
                new ResearchInput(entry.getKey(), entry.getLongValue()), registries)));
        tag.put("refunds", pending);
        return tag;
    }

    public static ResearchStationState load(CompoundTag tag, HolderLookup.Provider registries) {
        var state = new ResearchStationState();
        // orElseThrow fails the whole load when the saved stack cannot be parsed.
        state.target = tag.contains("target") ? ItemStack.parse(registries,
                tag.getCompound("target")).orElseThrow() : ItemStack.EMPTY;
        if (state.target.getCount() > 1) {
            throw new IllegalArgumentException("Research target must be a single item");
        }
        state.revision = tag.getLong("revision");
        state.nextOrder = tag.getLong("next_order");
        if (state.revision < 0 || state.nextOrder < 0) {
            throw new IllegalArgumentException("Invalid research revision or next order");
        }
        for (var value : ResearchNbt.readList(tag, "projects", Tag.TAG_COMPOUND)) {
            var project = ResearchProject.load((CompoundTag) value, registries);
            if (project.order >= state.nextOrder) {
                throw new IllegalArgumentException("Saved research project order exceeds next order");
            }
            // putIfAbsent keeps the first project for an id and reports a second one as a
            // duplicate.
            var existing = state.projects.putIfAbsent(project.node.id(), project);
            if (existing != null) {
                throw new IllegalArgumentException("Duplicate saved research project");
            }
        }
        // && binds tighter than ||, so this rejects more than two running projects, or a locked
        // state with no target.
        if (state.runningCount() > 2 || state.locked() && state.target.isEmpty()) {
            throw new IllegalArgumentException("Invalid research concurrency or target");
        }
        for (var value : ResearchNbt.readList(tag, "refunds", Tag.TAG_COMPOUND)) {
            var refund = ResearchNbt.readInput((CompoundTag) value, registries);
            // addExact sums repeated keys and throws on long overflow; entries of 5 and 7 for one
            // key become 12.
            state.refunds.mergeLong(refund.key(), refund.amount(), Math::addExact);
        }
        return state;
    }
}
