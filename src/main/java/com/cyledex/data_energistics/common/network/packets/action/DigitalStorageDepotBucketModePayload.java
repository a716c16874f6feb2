/*
 * Carries no data: its arrival alone asks the server to flip the bucket mode of a held depot.
 * handle picks the hand and rejects a stack that is not a depot. It flips the mode on a copy
 * through DigitalStorageDepotBlockItem.toggleBucketMode, puts the copy back and reports the result
 * to the sender.
 */
package com.cyledex.data_energistics.common.network.packets.action;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.item.depot.DigitalStorageDepotBlockItem;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The client asks to toggle the bucket mode of the depot it holds, as the depot-bucket key does on the server: the main
 * hand wins when it holds a depot, else the off hand; the new mode is shown on the action bar.
 */
public record DigitalStorageDepotBucketModePayload() implements CustomPacketPayload {
    public static final Type<DigitalStorageDepotBucketModePayload> TYPE = new Type<>(Data_Energistics.id("digital_storage_depot_bucket_mode"));

    /**
     * A unit codec writes no bytes and decodes every packet to this same shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DigitalStorageDepotBucketModePayload> STREAM_CODEC =
            StreamCodec.unit(new DigitalStorageDepotBucketModePayload());

    @Override
    public Type<DigitalStorageDepotBucketModePayload> type() {
        return TYPE;
    }

    public static void handle(DigitalStorageDepotBucketModePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            // When neither hand holds a depot, the off hand is chosen here and the next check
            // returns early.
            InteractionHand hand = DigitalStorageDepotBlockItem.isDepotStack(player.getMainHandItem())
                    ? InteractionHand.MAIN_HAND
                    : InteractionHand.OFF_HAND;
            ItemStack stack = player.getItemInHand(hand);
            if (!DigitalStorageDepotBlockItem.isDepotStack(stack)) {
                return;
            }
            ItemStack updated = stack.copy();
            // toggleBucketMode returns the new state, with true meaning on, and that value picks
            // the message key below.
            boolean enabled = DigitalStorageDepotBlockItem.toggleBucketMode(updated);
            player.setItemInHand(hand, updated);
            // The true argument sends the message to the action bar rather than to chat.
            player.displayClientMessage(Component.translatable(enabled
                    ? "message.data_energistics.digital_storage_depot.bucket_mode_on"
                    : "message.data_energistics.digital_storage_depot.bucket_mode_off"), true);
        });
    }
}
