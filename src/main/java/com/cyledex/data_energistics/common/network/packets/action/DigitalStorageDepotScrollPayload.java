/*
 * Carries a hand and a signed step count from the client and moves the selected slot of the depot
 * in that hand. Unlike the bucket-mode payload, it uses the hand it is given and never falls back
 * to the other hand. The slot arithmetic is done by
 * DigitalStorageDepotBlockItem.scrollSelectedSlot, applied to a copy that then replaces the held
 * stack.
 */
package com.cyledex.data_energistics.common.network.packets.action;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.item.depot.DigitalStorageDepotBlockItem;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The client scrolled while holding a depot: the held depot's selected slot moves by the steps (negative scrolls
 * back), wrapping around its slots.
 */
public record DigitalStorageDepotScrollPayload(InteractionHand hand, int steps) implements CustomPacketPayload {
    public static final Type<DigitalStorageDepotScrollPayload> TYPE = new Type<>(Data_Energistics.id("digital_storage_depot_scroll"));

    /**
     * The hand travels as one boolean, true for the main hand, so a decoded payload only ever
     * names the main or the off hand; steps are a variable-length int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DigitalStorageDepotScrollPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, payload -> payload.hand == InteractionHand.MAIN_HAND,
            ByteBufCodecs.VAR_INT, DigitalStorageDepotScrollPayload::steps,
            (mainHand, steps) -> new DigitalStorageDepotScrollPayload(mainHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, steps));

    @Override
    public Type<DigitalStorageDepotScrollPayload> type() {
        return TYPE;
    }

    /** Nothing happens when the named hand holds no depot. */
    public static void handle(DigitalStorageDepotScrollPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            ItemStack stack = player.getItemInHand(payload.hand);
            // A zero step count returns early, so the stack is not copied and replaced for
            // nothing.
            if (!DigitalStorageDepotBlockItem.isDepotStack(stack) || payload.steps == 0) {
                return;
            }
            ItemStack updated = stack.copy();
            // Works on the copy, so the held stack changes only when setItemInHand puts the copy
            // in its place.
            DigitalStorageDepotBlockItem.scrollSelectedSlot(updated, payload.steps);
            player.setItemInHand(payload.hand, updated);
        });
    }
}
