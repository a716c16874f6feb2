/*
 * Runs the terminal magnet for a player: tick draws nearby dropped items, and pickup redirects
 * items being picked up into the connected ME network. tick calls playerTouch on each live item
 * within 16 blocks of the player's box that passes the attract filter and lacks the
 * PreventRemoteMovement tag, which sends it down the normal pickup path. pickup cancels vanilla
 * pickup for items the insert filter accepts, inserts as much as the network takes using grid
 * power, and repeats vanilla's take, stat and pickup callbacks for the inserted amount.
 */
package com.cyledex.data_energistics.common.terminal.player.session;

import appeng.api.stacks.AEItemKey;
import appeng.api.storage.StorageHelper;

import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalPlayerState;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalNetworkStorage;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

final class TerminalMagnetTicker {
    private TerminalMagnetTicker() {}

    static void tick(ServerPlayer player, TerminalPlayerState state, boolean enabled) {
        // Sneaking, spectating or being dead turns attraction off for this tick.
        if (!enabled || !state.magnet().mode().attract() || player.isShiftKeyDown()
                || player.isSpectator() || !player.isAlive()) return;
        var items = player.level().getEntitiesOfClass(ItemEntity.class,
                player.getBoundingBox().inflate(16.0), Entity::isAlive);
        for (var item : items) {
            if (item.getPersistentData().contains("PreventRemoteMovement")) continue;
            var key = AEItemKey.of(item.getItem());
            if (key != null && state.magnet().pickupAllows(key)) item.playerTouch(player);
        }
    }

    static void pickup(ItemEntityPickupEvent.Pre event, ServerPlayer player, TerminalPlayerRuntime runtime) {
        // A forced FALSE from another handler is respected; DEFAULT still has to pass the vanilla
        // checks below.
        if (player.isShiftKeyDown() || event.canPickup() == TriState.FALSE || player.isSpectator()) return;
        var state = runtime.state();
        if (!state.magnet().mode().insert()) return;
        var itemEntity = event.getItemEntity();
        // With no explicit decision, this mirrors vanilla: a pickup delay, or a target owner other
        // than this player, blocks the pickup.
        if (event.canPickup() == TriState.DEFAULT && (itemEntity.hasPickUpDelay()
                || itemEntity.getTarget() != null && !itemEntity.getTarget().equals(player.getUUID()))) return;
        var stack = itemEntity.getItem();
        var key = AEItemKey.of(stack);
        if (key == null || !state.magnet().insertAllows(key)) return;
        // Vanilla pickup is cancelled before the connection check, so without a connection the
        // item stays on the ground instead of entering the inventory.
        event.setCanPickup(TriState.FALSE);
        var connection = runtime.connection();
        if (connection == null) return;
        int initial = stack.getCount();
        var item = stack.getItem();
        long inserted = StorageHelper.poweredInsert(connection.grid().getEnergyService(),
                connection.storage(), key, initial, connection.source());
        TerminalNetworkStorage.checkAmount(inserted, initial);
        if (inserted > 0) {
            // For example, a stack of 64 with 40 inserted shrinks to 24 and stays on the ground;
            // the entity is discarded only when nothing is left.
            stack.shrink((int) inserted);
            player.take(itemEntity, (int) inserted);
            player.awardStat(Stats.ITEM_PICKED_UP.get(item), (int) inserted);
            player.onItemPickup(itemEntity);
        }
        if (stack.isEmpty()) itemEntity.discard();
    }
}
