/*
 * Sends a list of research material stacks to the client, which passes them to the client-side
 * favorites store. The list must hold between 1 and 64 stacks. Both the decoder and the record
 * constructor check this count. The constructor also builds a ResearchInput for each stack, so a
 * stack that ResearchInput rejects makes the payload fail.
 */
package com.cyledex.data_energistics.common.network.packets.research;

import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.research.ResearchInput;
import com.cyledex.data_energistics.client.crafting.research.ResearchMaterialFavorites;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ResearchMaterialFavoritesPayload(ObjectList<GenericStack> materials)
        implements CustomPacketPayload {
    /**
     * This bounds both the count read while decoding and the list size accepted by the
     * constructor.
     */
    public static final int MAX_MATERIALS = 64;
    public static final CustomPacketPayload.Type<ResearchMaterialFavoritesPayload> TYPE =
            new CustomPacketPayload.Type<>(Data_Energistics.id("research_material_favorites"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ResearchMaterialFavoritesPayload> STREAM_CODEC =
            StreamCodec.of((buffer, payload) -> {
                // The wire format is a VarInt count followed by that many stacks, and the decoder
                // reads them back in the same order.
                buffer.writeVarInt(payload.materials.size());
                payload.materials.forEach(stack -> GenericStack.STREAM_CODEC.encode(buffer, stack));
            }, buffer -> {
                int count = buffer.readVarInt();
                // Checking the count before sizing the list stops a forged count from causing a
                // huge allocation.
                if (count < 1 || count > MAX_MATERIALS) {
                    throw new IllegalArgumentException("Invalid research material favorites count");
                }
                ObjectList<GenericStack> materials = new ObjectArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    materials.add(GenericStack.STREAM_CODEC.decode(buffer));
                }
                return new ResearchMaterialFavoritesPayload(materials);
            });

    public ResearchMaterialFavoritesPayload {
        if (materials.isEmpty() || materials.size() > MAX_MATERIALS) {
            throw new IllegalArgumentException("Invalid research material favorites count");
        }
        // Constructing a ResearchInput validates each stack.
        for (GenericStack material : materials) {
            new ResearchInput(material.what(), material.amount());
        }
        // Storing an immutable list means the record's materials cannot be modified through the
        // record.
        materials = new ObjectImmutableList<>(materials);
    }

    @Override public Type<ResearchMaterialFavoritesPayload> type() { return TYPE; }

    public static void handle(ResearchMaterialFavoritesPayload payload, IPayloadContext context) {
        // The payload is meant only for the client, so a server that receives it does nothing.
        if (FMLEnvironment.dist != Dist.CLIENT) return;
        // The stacks go to the favorites store on the main client thread, along with the receiving
        // player.
        context.enqueueWork(() -> ResearchMaterialFavorites.receive(payload.materials, context.player()));
    }
}
