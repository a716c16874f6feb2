/*
 * Carries one float from the client and turns it into the cannon-charge data component on the held
 * crossbow. The codec writes only that float. handle moves the work to the game thread, picks a
 * hand and leaves alone any stack that is not a rail-mode crossbow. It then writes an edited copy
 * back into the same hand.
 */
package com.cyledex.data_energistics.common.network.packets.action;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.item.powered.MatterConvergingCrossbowItem;
import com.cyledex.data_energistics.common.item.powered.MatterConvergingCrossbowMode;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The client reports how far the held crossbow's rail launch has charged. Only a crossbow in rail
 * mode keeps it (main hand first, else off hand); the charge is kept between 0 and 1, and 0 or an
 * unreadable value clears it.
 */
public record CannonChargePayload(float charge) implements CustomPacketPayload {
    public static final Type<CannonChargePayload> TYPE = new Type<>(Data_Energistics.id("cannon_charge"));

    /**
     * The wire form is the bare float: map builds the record from it and reads it back, and cast
     * lets the codec serve a registry-aware buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CannonChargePayload> STREAM_CODEC =
            ByteBufCodecs.FLOAT.map(CannonChargePayload::new, CannonChargePayload::charge).cast();

    @Override
    public Type<CannonChargePayload> type() {
        return TYPE;
    }

    public static void handle(CannonChargePayload payload, IPayloadContext context) {
        // Deferred to the server's game thread, where the player's held items may be read and
        // replaced.
        context.enqueueWork(() -> {
            Player player = context.player();
            // The off hand is chosen without a look at its item, so the check below also guards
            // that hand.
            InteractionHand hand = player.getMainHandItem().getItem() instanceof MatterConvergingCrossbowItem
                    ? InteractionHand.MAIN_HAND
                    : InteractionHand.OFF_HAND;
            ItemStack stack = player.getItemInHand(hand);
            if (!(stack.getItem() instanceof MatterConvergingCrossbowItem)
                    || MatterConvergingCrossbowItem.mode(stack) != MatterConvergingCrossbowMode.RAIL) {
                return;
            }
            ItemStack updated = stack.copy();
            // Non-finite input such as NaN becomes 0. Other values are clamped, so 1.7 is stored
            // as 1.0, and -0.2 becomes 0, which removes the component.
            float charge = Float.isFinite(payload.charge()) ? Mth.clamp(payload.charge(), 0.0F, 1.0F) : 0.0F;
            if (charge > 0.0F) {
                updated.set(DEDataComponents.CANNON_CHARGE.get(), charge);
            } else {
                updated.remove(DEDataComponents.CANNON_CHARGE.get());
            }
            // The edited copy replaces the held stack, so the change reaches the player through
            // setItemInHand rather than by editing the old stack.
            player.setItemInHand(hand, updated);
        });
    }
}
