/*
 * An immutable map, stored on an item stack as a data component, from a blocked id to the id
 * recorded as its winner. The of method reads it from a stack and with adds a pair, keeping the
 * first winner for each blocked id. CODEC handles the saved form and STREAM_CODEC the network
 * form. Both decoders and the constructor reject more than 4096 entries.
 */
package com.cyledex.data_energistics.common.research.item;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public record ItemResearchExclusions(Object2ObjectMap<ResourceLocation, ResourceLocation> winners) {
    public static final ItemResearchExclusions EMPTY = new ItemResearchExclusions(Object2ObjectMaps.emptyMap());

    /**
     * The saved form is a plain id-to-id map. Decoding copies it into a mutable map, which the
     * constructor copies again and wraps read-only.
     */
    public static final Codec<ItemResearchExclusions> CODEC = Codec.unboundedMap(ResourceLocation.CODEC, ResourceLocation.CODEC)
            .xmap(values -> new ItemResearchExclusions(new Object2ObjectOpenHashMap<>(values)),
                    ItemResearchExclusions::winners);

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemResearchExclusions> STREAM_CODEC = StreamCodec.of(
            (buffer, value) -> {
                // The wire form is a varint count followed by blocked/winner id pairs, in map
                // iteration order.
                buffer.writeVarInt(value.winners.size());
                value.winners.forEach((blocked, winner) -> {
                    buffer.writeResourceLocation(blocked);
                    buffer.writeResourceLocation(winner);
                });
            },
            buffer -> {
                int count = buffer.readVarInt();
                // A negative count or one above 4096 fails before any entry is read, so a bad
                // count cannot drive a huge read loop.
                if (count < 0 || count > 4096) {
                    throw new IllegalArgumentException("Invalid item research exclusion count: " + count);
                }
                Object2ObjectMap<ResourceLocation, ResourceLocation> winners = new Object2ObjectOpenHashMap<>();
                for (int index = 0; index < count; index++) {
                    ResourceLocation blocked = buffer.readResourceLocation();
                    ResourceLocation winner = buffer.readResourceLocation();
                    // A repeated blocked id fails the whole decode instead of overwriting the
                    // first winner read.
                    if (winners.putIfAbsent(blocked, winner) != null) {
                        throw new IllegalArgumentException("Duplicate item research exclusion: " + blocked);
                    }
                }
                return new ItemResearchExclusions(winners);
            });

    public ItemResearchExclusions {
        // The map is copied first and then wrapped read-only, so later changes to the caller's map
        // never reach the record. The size limit is checked on the copy.
        winners = Object2ObjectMaps.unmodifiable(new Object2ObjectOpenHashMap<>(winners));
        if (winners.size() > 4096) {
            throw new IllegalArgumentException("Too many item research exclusions");
        }
    }

    public static ItemResearchExclusions of(ItemStack stack) {
        // A stack without the component returns the shared EMPTY instance.
        return stack.getOrDefault(DEDataComponents.RESEARCH_EXCLUSIONS.get(), EMPTY);
    }

    /**
     * Returns null when no winner is recorded for this id.
     */
    public @Nullable ResourceLocation winner(ResourceLocation blocked) {
        return winners.get(blocked);
    }

    public ItemResearchExclusions with(ResourceLocation blocked, ResourceLocation winner) {
        Object2ObjectMap<ResourceLocation, ResourceLocation> updated = new Object2ObjectOpenHashMap<>(winners);
        // An existing winner is kept. For example, with(a, x) followed by with(a, y) leaves a
        // mapped to x, though a new instance is still returned.
        updated.putIfAbsent(blocked, winner);
        return new ItemResearchExclusions(updated);
    }
}
