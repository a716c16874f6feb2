/*
 * Moves fluids and other container contents between the network and the stack the player holds on
 * the cursor. fill pulls a key out of network storage into the carried container, first lending an
 * empty bucket from the network when the cursor is empty, and empty pushes the carried container's
 * content back into storage. Both use the same pattern: simulate on each side, then move for real,
 * logging amounts through state.returns() around the risky step and rolling back what could not be
 * placed. Every amount reported by AE storage or the container is passed through
 * TerminalNetworkStorage.checkAmount, which throws on a result outside 0 to the requested amount.
 */
package com.cyledex.data_energistics.common.terminal.player.storage;

import appeng.api.behaviors.ContainerItemStrategies;
import appeng.api.config.Actionable;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.storage.StorageHelper;

import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalPlayerState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.NullMarked;

@NullMarked
final class TerminalContainerItemActions {
    /**
     * Caps the loop when all is set, since each round asks for Long.MAX_VALUE and a container may
     * keep accepting in small steps.
     */
    private static final int MAX_TRANSFER_ITERATIONS = 256;

    private TerminalContainerItemActions() {
    }

    /**
     * Fills the carried container with key from the network; all repeats the transfer until
     * nothing more moves, otherwise one unit of the key is moved once.
     */
    static void fill(ServerPlayer player, TerminalPlayerState state, TerminalConnection connection, AEKey key,
            boolean moveToPlayer, boolean all) {
        var menu = player.containerMenu;
        var injectedBucket = false;
        // An empty cursor has nothing to fill, so for a fluid that has a bucket item one empty
        // bucket is taken from the network and put on the cursor first; injectedBucket remembers
        // this so it can be returned.
        if (menu.getCarried().isEmpty() && key instanceof AEFluidKey fluid && fluid.getFluid().getBucket() != Items.AIR) {
            var extracted = connection.storage().extract(AEItemKey.of(Items.BUCKET), 1,
                    Actionable.MODULATE, connection.source());
            TerminalNetworkStorage.checkAmount(extracted, 1);
            if (extracted > 0) {
                menu.setCarried(Items.BUCKET.getDefaultInstance());
                injectedBucket = true;
            }
        }

        // Captured after any bucket injection so the check below sees whether filling changed the
        // item type.
        var carriedBefore = menu.getCarried().getItem();
        var context = ContainerItemStrategies.findCarriedContextForKey(key, player, menu);
        var transferred = false;
        if (context != null) {
            // Long.MAX_VALUE lets the simulated extraction report everything available, and the
            // container's simulated insert then trims it to what fits.
            var amount = all ? Long.MAX_VALUE : key.getAmountPerUnit();
            for (var i = 0; i < (all ? MAX_TRANSFER_ITERATIONS : 1); i++) {
                var extracted = StorageHelper.poweredExtraction(connection.grid().getEnergyService(),
                        connection.storage(), key, amount, connection.source(), Actionable.SIMULATE);
                TerminalNetworkStorage.checkAmount(extracted, amount);
                if (extracted == 0) {
                    break;
                }
                // The container is asked with SIMULATE before anything leaves the network, so the
                // real extraction below takes only the accepted amount.
                var accepted = context.insert(key, extracted, Actionable.SIMULATE);
                TerminalNetworkStorage.checkAmount(accepted, extracted);
                if (accepted == 0) {
                    break;
                }
                extracted = StorageHelper.poweredExtraction(connection.grid().getEnergyService(),
                        connection.storage(), key, accepted, connection.source());
                TerminalNetworkStorage.checkAmount(extracted, accepted);
                if (extracted == 0) {
                    break;
                }
                // Logged as extracted before the real insert and matched by delivered afterwards,
                // so a container that takes less than simulated leaves a gap that
                // refund(connection) is then called to settle.
                state.returns().extracted(connection.frequency(), key, extracted);
                var inserted = context.insert(key, extracted, Actionable.MODULATE);
                TerminalNetworkStorage.checkAmount(inserted, extracted);
                state.returns().delivered(connection.frequency(), key, inserted);
                transferred |= inserted > 0;
                if (inserted < extracted) {
                    state.returns().refund(connection);
                    break;
                }
            }
            if (transferred) {
                context.playFillSound(player, key);
            }
        }

        // If filling did not change the lent bucket it is still an empty bucket and goes back to
        // storage. Example: count 1, restored 1 leaves copyWithCount(0), an empty cursor; restored
        // 0 keeps the bucket on the cursor.
        if (injectedBucket && menu.getCarried().is(Items.BUCKET)) {
            var leftover = menu.getCarried();
            var restored = connection.storage().insert(AEItemKey.of(Items.BUCKET), leftover.getCount(),
                    Actionable.MODULATE, connection.source());
            TerminalNetworkStorage.checkAmount(restored, leftover.getCount());
            menu.setCarried(leftover.copyWithCount(leftover.getCount() - (int) restored));
        }
        // Only a changed item type is moved, such as an empty bucket that became a filled one; if
        // addItem fails the stack stays on the cursor.
        if (moveToPlayer && !menu.getCarried().is(carriedBefore) && player.addItem(menu.getCarried())) {
            menu.setCarried(ItemStack.EMPTY);
        }
    }

    /**
     * Empties the carried container into the network; the content kind comes from the container
     * itself, so any key it reports is accepted.
     */
    static void empty(ServerPlayer player, TerminalPlayerState state, TerminalConnection connection, boolean all) {
        var context = ContainerItemStrategies.findCarriedContext(null, player, player.containerMenu);
        if (context == null) {
            return;
        }
        // No extractable content or a zero amount means there is nothing to move and no sound is
        // played.
        var extractable = context.getExtractableContent();
        if (extractable == null || extractable.amount() == 0) {
            return;
        }

        var key = extractable.what();
        var amount = all ? Long.MAX_VALUE : key.getAmountPerUnit();
        var emptied = false;
        for (var i = 0; i < (all ? MAX_TRANSFER_ITERATIONS : 1); i++) {
            var moved = context.extract(key, amount, Actionable.SIMULATE);
            TerminalNetworkStorage.checkAmount(moved, amount);
            if (moved == 0) {
                break;
            }
            var accepted = StorageHelper.poweredInsert(connection.grid().getEnergyService(), connection.storage(),
                    key, moved, connection.source(), Actionable.SIMULATE);
            TerminalNetworkStorage.checkAmount(accepted, moved);
            if (accepted == 0) {
                break;
            }
            // The real extraction is limited to what the network accepted in simulation, so it
            // normally fits completely.
            moved = context.extract(key, accepted, Actionable.MODULATE);
            TerminalNetworkStorage.checkAmount(moved, accepted);
            if (moved == 0) {
                break;
            }
            state.returns().extracted(connection.frequency(), key, moved);
            var inserted = StorageHelper.poweredInsert(connection.grid().getEnergyService(), connection.storage(),
                    key, moved, connection.source());
            TerminalNetworkStorage.checkAmount(inserted, moved);
            state.returns().delivered(connection.frequency(), key, inserted);
            emptied |= inserted > 0;

            // Anything the network refused after the real extraction is put back into the
            // container and logged as delivered, so the returns log ends balanced. Example: moved
            // 1000, inserted 600 gives 400 restored; the loop then stops.
            var leftover = moved - inserted;
            if (leftover > 0) {
                var restored = context.insert(key, leftover, Actionable.MODULATE);
                TerminalNetworkStorage.checkAmount(restored, leftover);
                state.returns().delivered(connection.frequency(), key, restored);
                break;
            }
        }
        if (emptied) {
            context.playEmptySound(player, key);
        }
    }
}
