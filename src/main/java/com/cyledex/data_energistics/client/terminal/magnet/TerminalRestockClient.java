/*
 * Keeps a client-side snapshot of stored item amounts, received as GenericStacks, and turns it
 * into a formatted count for an ItemStack. receive replaces the whole snapshot each time, count
 * reads it, and logout empties it so amounts from one server never show on another.
 */
package com.cyledex.data_energistics.client.terminal.magnet;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.util.FormattingUtils;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
@EventBusSubscriber(modid = "data_energistics", value = Dist.CLIENT)
public final class TerminalRestockClient {
    private static final Object2LongMap<AEItemKey> AMOUNTS = new Object2LongOpenHashMap<>();

    private TerminalRestockClient() {}

    public static void receive(List<GenericStack> amounts) {
        AMOUNTS.clear();
        for (var stack : amounts) {
            // The cast requires every received key to be an item key; a duplicate key keeps the
            // last amount.
            AMOUNTS.put((AEItemKey) stack.what(), stack.amount());
        }
    }

    public static @Nullable String count(ItemStack stack) {
        var player = Minecraft.getInstance().player;
        if (player == null || player.isCreative() || player.isSpectator()) {
            return null;
        }

        var key = AEItemKey.of(stack);
        // Items absent from the snapshot give null, so no count is shown, unlike a stored amount
        // of zero, which still yields the stack's own count.
        if (key == null || !AMOUNTS.containsKey(key)) {
            return null;
        }
        var stored = AMOUNTS.getLong(key);
        // Adds the stack's count to the stored amount and clamps at Long.MAX_VALUE: stored 10 with
        // a stack of 64 gives 74, while stored Long.MAX_VALUE - 5 with 64 gives Long.MAX_VALUE
        // instead of wrapping negative.
        var available = stored > Long.MAX_VALUE - stack.getCount() ? Long.MAX_VALUE : stored + stack.getCount();
        return FormattingUtils.format(available);
    }

    @SubscribeEvent
    public static void disconnected(ClientPlayerNetworkEvent.LoggingOut event) {
        AMOUNTS.clear();
    }
}
