/*
 * Carries the server's report of one successful pattern upload to the client: the optional recipe
 * type id, the provider digest and where the upload came from. STREAM_CODEC writes the three
 * fields in record order and rebuilds the record from them. handle defers the work to the client's
 * main thread, then passes the payload with the receiving player to PatternUploadSucceededHandler.
 */
package com.cyledex.data_energistics.common.network.packets.patternencoding;

import com.cyledex.data_energistics.Data_Energistics;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Tells the client that an encoded pattern went into the provider with this digest, for patterns
 * of the recipe type named (empty: of no known type), so it counts the upload in its statistics.
 */
public record PatternUploadSucceededPayload(Optional<ResourceLocation> recipeTypeId, String providerDigest, PatternUploadSource source)
        implements CustomPacketPayload {
    public static final Type<PatternUploadSucceededPayload> TYPE = new Type<>(Data_Energistics.id("pattern_upload_succeeded"));

    /**
     * The digest may be at most 64 characters. The source travels as its ordinal, so reordering
     * PatternUploadSource constants changes what a sent number means.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PatternUploadSucceededPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.optional(ResourceLocation.STREAM_CODEC), PatternUploadSucceededPayload::recipeTypeId,
            ByteBufCodecs.stringUtf8(64), PatternUploadSucceededPayload::providerDigest,
            ByteBufCodecs.VAR_INT.map(id -> PatternUploadSource.values()[id], PatternUploadSource::ordinal), PatternUploadSucceededPayload::source,
            PatternUploadSucceededPayload::new);

    @Override
    public Type<PatternUploadSucceededPayload> type() {
        return TYPE;
    }

    public static void handle(PatternUploadSucceededPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> PatternUploadSucceededHandler.handle(payload, context.player()));
    }
}
