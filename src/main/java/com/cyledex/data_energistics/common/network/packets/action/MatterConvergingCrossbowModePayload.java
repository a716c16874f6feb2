/*
 * Carries a crossbow mode from the client and, after checks, stores it on the held crossbow's
 * stack. The mode travels as its string id. handle picks the hand and requires a crossbow on which
 * MatterConvergingCrossbowItem.isModeUnlocked accepts the mode. It then edits a copy and sets it
 * back in the same hand.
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The crossbow's config screen asks to switch the held crossbow to a mode. The main hand wins when
 * it holds a crossbow, else the off hand; a mode whose research the stack lacks leaves it untouched.
 * A switch drops the stored charge, so no charge carries across modes.
 */
public record MatterConvergingCrossbowModePayload(MatterConvergingCrossbowMode mode) implements CustomPacketPayload {
    public static final Type<MatterConvergingCrossbowModePayload> TYPE =
            new Type<>(Data_Energistics.id("matter_converging_crossbow_mode"));

    /**
     * Two maps chain: the string becomes a mode through byId and goes back through id, then the
     * mode becomes the record. The wire form is therefore the mode's id, not its ordinal, and
     * changing an id changes what is read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MatterConvergingCrossbowModePayload> STREAM_CODEC =
            ByteBufCodecs.STRING_UTF8.map(MatterConvergingCrossbowMode::byId, MatterConvergingCrossbowMode::id)
                    .map(MatterConvergingCrossbowModePayload::new, MatterConvergingCrossbowModePayload::mode).cast();

    @Override
    public Type<MatterConvergingCrossbowModePayload> type() {
        return TYPE;
    }

    public static void handle(MatterConvergingCrossbowModePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            // With no crossbow in the main hand, the off hand is picked unchecked, which the check
            // below covers.
            InteractionHand hand = player.getMainHandItem().getItem() instanceof MatterConvergingCrossbowItem
                    ? InteractionHand.MAIN_HAND
                    : InteractionHand.OFF_HAND;
            ItemStack stack = player.getItemInHand(hand);
            if (!(stack.getItem() instanceof MatterConvergingCrossbowItem)
                    || !MatterConvergingCrossbowItem.isModeUnlocked(stack, payload.mode())) {
                return;
            }
            ItemStack updated = stack.copy();
            // The charge is removed before the new mode is written, even when the requested mode
            // equals the current one.
            updated.remove(DEDataComponents.CANNON_CHARGE.get());
            // The mode is stored by its id string, the same form the codec carries.
            updated.set(DEDataComponents.MATTER_CONVERGING_CROSSBOW_MODE.get(), payload.mode().id());
            player.setItemInHand(hand, updated);
        });
    }
}
