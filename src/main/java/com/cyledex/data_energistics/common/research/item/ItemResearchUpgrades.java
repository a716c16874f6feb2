/*
 * An ordered, duplicate-free list of research ids stored on an item stack as a data component. The
 * constructor removes repeats while keeping first-seen order and caps the list at 4096 ids. The of
 * method reads the list from a stack and with appends one id. CODEC and STREAM_CODEC provide the
 * saved and network forms.
 */
package com.cyledex.data_energistics.common.research.item;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record ItemResearchUpgrades(ObjectList<ResourceLocation> ids) {
    public static final ItemResearchUpgrades EMPTY = new ItemResearchUpgrades(ObjectLists.emptyList());

    public static final Codec<ItemResearchUpgrades> CODEC =
            ResourceLocation.CODEC.listOf().xmap(
                    list -> new ItemResearchUpgrades(new ObjectImmutableList<>(list)),
                    ItemResearchUpgrades::ids);

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemResearchUpgrades> STREAM_CODEC =
            StreamCodec.of(
                    (buffer, value) -> {
                        // The wire form is a varint count followed by each id in list order.
                        buffer.writeVarInt(value.ids.size());
                        value.ids.forEach(buffer::writeResourceLocation);
                    },
                    buffer -> {
                        int size = buffer.readVarInt();
                        // The count is checked before the array is allocated, so a negative or
                        // oversized value never sizes it.
                        if (size < 0 || size > 4096) {
                            throw new IllegalArgumentException("Invalid item upgrade count: " + size);
                        }
                        ResourceLocation[] ids = new ResourceLocation[size];
                        for (int index = 0; index < size; index++) {
                            ids[index] = buffer.readResourceLocation();
                        }
                        // Duplicate ids from the wire are not rejected here. The constructor drops
                        // them, so [a, b, a] decodes to [a, b].
                        return new ItemResearchUpgrades(ObjectImmutableList.of(ids));
                    });

    public ItemResearchUpgrades {
        // The linked set drops repeats but keeps the order of first occurrences. The 4096 limit
        // applies to the size after duplicates are removed.
        ids = new ObjectImmutableList<>(new ObjectLinkedOpenHashSet<>(ids));
        if (ids.size() > 4096) {
            throw new IllegalArgumentException("Too many item research upgrades");
        }
    }

    public static ItemResearchUpgrades of(ItemStack stack) {
        return stack.getOrDefault(DEDataComponents.RESEARCH_UPGRADES.get(), EMPTY);
    }

    public ItemResearchUpgrades with(ResourceLocation id) {
        ObjectLinkedOpenHashSet<ResourceLocation> updated = new ObjectLinkedOpenHashSet<>(ids);
        // Adding an id that is already present leaves the order and size unchanged.
        updated.add(id);
        return new ItemResearchUpgrades(new ObjectImmutableList<>(updated));
    }
}
