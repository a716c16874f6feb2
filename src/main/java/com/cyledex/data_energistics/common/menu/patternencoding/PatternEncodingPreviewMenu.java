/*
 * Declares the calls a pattern encoding terminal menu exposes for uploading patterns to providers,
 * and the records that carry the provider list from server to client. The list has one row per
 * group holding its leaves. It is written field by field to a RegistryFriendlyByteBuf and read
 * back in exactly the same order, so each record's write and read must be changed together.
 * Nullable fields travel as a presence flag followed by the value. Requests name a provider by
 * group id and, for the leaf variants, by a leaf id from the same list.
 */
package com.cyledex.data_energistics.common.menu.patternencoding;

import appeng.api.stacks.AEItemKey;
import appeng.menu.guisync.PacketWritable;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

/**
 * The upload side of AE2's pattern encoding terminal menu: the pattern providers of the grid as
 * the server last listed them, and the client's requests on them. Group ids name a row of the
 * list (providers sharing an icon and name), leaf ids one provider in it; both hold only for the
 * list they came from.
 */
public interface PatternEncodingPreviewMenu {
    /**
     * The provider list as last synced into this menu.
     */
    SyncedPatternProviderList data_energistics$getSyncedPatternProviderState();

    /**
     * The pattern currently encoded, or null when there is none.
     */
    @Nullable AEItemKey data_energistics$getEncodedPatternDefinition();

    /**
     * Each whole-row request acts on a group and has a leaf form for one provider of it.
     */
    void data_energistics$transferEncodedPatternToProvider(long groupId);

    void data_energistics$transferEncodedPatternToProviderLeaf(long groupId, long leafId);

    void data_energistics$renamePatternProvider(long groupId, String name);

    void data_energistics$renamePatternProviderLeaf(long groupId, long leafId, String name);

    void data_energistics$openPatternProviderMenu(long groupId);

    void data_energistics$openPatternProviderLeafMenu(long groupId, long leafId);

    /**
     * The ranked provider rows, and the recipe type they were ranked for (null: unranked). A menu
     * keeps it in a synced field, so it reads back from the buffer it was written to.
     */
    record SyncedPatternProviderList(List<SyncedPatternProvider> providers, @Nullable PatternEncodingRankingContext rankingContext)
            implements PacketWritable {
        /**
         * No rows and no ranking.
         */
        public static final SyncedPatternProviderList EMPTY = new SyncedPatternProviderList(List.of(), null);

        public SyncedPatternProviderList {
            // List.copyOf makes the rows immutable and rejects null entries.
            providers = List.copyOf(providers);
        }

        public SyncedPatternProviderList(RegistryFriendlyByteBuf buffer) {
            // Reads the rows first, then the ranking flag and id, the order writeToPacket uses.
            this(readProviders(buffer), buffer.readBoolean() ? PatternEncodingRankingContext.of(buffer.readResourceLocation()) : null);
        }

        @Override
        public void writeToPacket(RegistryFriendlyByteBuf buffer) {
            buffer.writeVarInt(providers.size());
            for (var provider : providers) provider.write(buffer);
            buffer.writeBoolean(rankingContext != null);
            // Only the recipe type id is written; the reader rebuilds the context with
            // PatternEncodingRankingContext.of.
            if (rankingContext != null) buffer.writeResourceLocation(rankingContext.recipeTypeId());
        }

        private static List<SyncedPatternProvider> readProviders(RegistryFriendlyByteBuf buffer) {
            // The row count written first sizes the list.
            int count = buffer.readVarInt();
            List<SyncedPatternProvider> providers = new ArrayList<>(count);
            for (int index = 0; index < count; index++) providers.add(SyncedPatternProvider.read(buffer));
            return providers;
        }
    }

    /** One row: providers sharing a group, with their slot counts added up. */
    record SyncedPatternProvider(long id, Component displayName, ResourceLocation iconItemId, int usedPatternSlotCount,
                                 int patternSlotCount, boolean renameable, List<SyncedPatternProviderLeaf> leaves,
                                 @Nullable ResourceLocation preferredWorkstationId) {
        public SyncedPatternProvider {
            // Leaves are copied the same way as the rows.
            leaves = List.copyOf(leaves);
        }

        /**
         * Order: id, name, icon, used and total slots, renameable, leaf count and leaves, then the
         * workstation flag and id. read takes them in the same order.
         */
        void write(RegistryFriendlyByteBuf buffer) {
            buffer.writeVarLong(id);
            ComponentSerialization.STREAM_CODEC.encode(buffer, displayName);
            buffer.writeResourceLocation(iconItemId);
            buffer.writeVarInt(usedPatternSlotCount);
            buffer.writeVarInt(patternSlotCount);
            buffer.writeBoolean(renameable);
            buffer.writeVarInt(leaves.size());
            for (var leaf : leaves) leaf.write(buffer);
            buffer.writeBoolean(preferredWorkstationId != null);
            if (preferredWorkstationId != null) buffer.writeResourceLocation(preferredWorkstationId);
        }

        static SyncedPatternProvider read(RegistryFriendlyByteBuf buffer) {
            // Each field is read into a local in write's order; moving a line breaks decoding of
            // everything after it.
            long id = buffer.readVarLong();
            Component name = ComponentSerialization.STREAM_CODEC.decode(buffer);
            ResourceLocation icon = buffer.readResourceLocation();
            int used = buffer.readVarInt();
            int capacity = buffer.readVarInt();
            boolean renameable = buffer.readBoolean();
            int count = buffer.readVarInt();
            List<SyncedPatternProviderLeaf> leaves = new ArrayList<>(count);
            for (int index = 0; index < count; index++) leaves.add(SyncedPatternProviderLeaf.read(buffer));
            // A false flag leaves the workstation null.
            ResourceLocation workstation = buffer.readBoolean() ? buffer.readResourceLocation() : null;
            return new SyncedPatternProvider(id, name, icon, used, capacity, renameable, leaves, workstation);
        }
    }

    /** One provider of a row. The digest names it across lists and sessions (click statistics). */
    record SyncedPatternProviderLeaf(long id, Component displayName, ResourceLocation iconItemId, int usedPatternSlotCount,
                                     int patternSlotCount, boolean renameable, boolean openable, ProviderLocation location,
                                     String providerDigest) {
        /**
         * Order: id, name, icon, slot counts, the two flags, dimension, position flag and
         * coordinates, then the digest. read follows it.
         */
        void write(RegistryFriendlyByteBuf buffer) {
            buffer.writeVarLong(id);
            ComponentSerialization.STREAM_CODEC.encode(buffer, displayName);
            buffer.writeResourceLocation(iconItemId);
            buffer.writeVarInt(usedPatternSlotCount);
            buffer.writeVarInt(patternSlotCount);
            buffer.writeBoolean(renameable);
            buffer.writeBoolean(openable);
            buffer.writeResourceLocation(location.dimensionId());
            buffer.writeBoolean(location.blockPos() != null);
            if (location.blockPos() != null) {
                // Each coordinate is a VarInt; a negative one takes five bytes.
                buffer.writeVarInt(location.blockPos().getX());
                buffer.writeVarInt(location.blockPos().getY());
                buffer.writeVarInt(location.blockPos().getZ());
            }
            buffer.writeUtf(providerDigest);
        }

        static SyncedPatternProviderLeaf read(RegistryFriendlyByteBuf buffer) {
            long id = buffer.readVarLong();
            Component name = ComponentSerialization.STREAM_CODEC.decode(buffer);
            ResourceLocation icon = buffer.readResourceLocation();
            int used = buffer.readVarInt();
            int capacity = buffer.readVarInt();
            boolean renameable = buffer.readBoolean();
            boolean openable = buffer.readBoolean();
            ResourceLocation dimension = buffer.readResourceLocation();
            // Java evaluates constructor arguments left to right, so X, Y and Z are read in the
            // order they were written.
            BlockPos pos = buffer.readBoolean() ? new BlockPos(buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt()) : null;
            // The digest is read last, after the location, matching where write puts it.
            return new SyncedPatternProviderLeaf(id, name, icon, used, capacity, renameable, openable,
                    new ProviderLocation(dimension, pos), buffer.readUtf());
        }
    }

    /** Where a provider stands; the position is null for a provider that is no block entity. */
    record ProviderLocation(ResourceLocation dimensionId, @Nullable BlockPos blockPos) {
    }

    /** A client's request on a provider row (leaf 0) or one of its providers, with the new name for a rename. */
    record ProviderRequest(long groupId, long leafId, String name) {
    }
}
