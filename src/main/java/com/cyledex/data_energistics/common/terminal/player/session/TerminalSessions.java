/*
 * Keeps one runtime per player UUID in a static map, built lazily from that player's saved
 * terminal data, and routes game events and client terminal requests to it. Most entry points
 * first check that the player is alive, the player's mode and the TERMINAL research upgrade, and
 * only then reach the runtime's network connection or session. A RuntimeException is caught at
 * each entry point, reported to the open session through fail() and logged, so it does not
 * propagate. Runtimes are shut down and dropped on clone, logout and server stop, and closed but
 * kept on death.
 */
package com.cyledex.data_energistics.common.terminal.player.session;

import appeng.api.stacks.AEItemKey;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.research.ResearchAccess;
import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.menu.terminal.TerminalAeMenuLocator;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalRequestPayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalSnapshotPayload;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.magnet.TerminalItemUse;
import com.cyledex.data_energistics.common.terminal.player.magnet.TerminalPickBlock;
import com.cyledex.data_energistics.common.terminal.player.magnet.TerminalRestockSupply;
import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalSavedData;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalNetworkStorage;
import com.cyledex.data_energistics.data.research.PlayerTerminalResearch;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

public final class TerminalSessions {
    /**
     * Static, so every TerminalSessions instance shares it. Entries are added only by runtime()
     * and removed only by remove() or stopped().
     */
    private static final Object2ObjectMap<UUID, TerminalPlayerRuntime> PLAYERS = new Object2ObjectOpenHashMap<>();

    /**
     * Each construction calls TerminalAeMenuLocator.register() as a side effect of creating this
     * subscriber object.
     */
    public TerminalSessions() {
        TerminalAeMenuLocator.register();
    }

    /**
     * Creates the runtime on first access from the player's TerminalSavedData entry. Later calls
     * return that same runtime even for a different ServerPlayer object with the same UUID, which
     * is why clonePlayer removes the old entry.
     */
    private static TerminalPlayerRuntime runtime(ServerPlayer player) {
        return PLAYERS.computeIfAbsent(player.getUUID(), unused -> new TerminalPlayerRuntime(
            player, TerminalSavedData.get(player.server).player(player.getUUID())
        ));
    }

    /**
     * Returns a token only when restocking could apply at the start of use. A null result means
     * there is nothing to do, and finishItemUse ignores it.
     */
    public static @Nullable TerminalItemUse beginItemUse(ServerPlayer player) {
        if (!player.isAlive()
            || player.isCreative()
            || player.isSpectator()
            || !ResearchAccess.hasPlayerUpgrade(player, PlayerTerminalResearch.TERMINAL)
            || !runtime(player).state().magnet().restock()
        ) {
            return null;
        }
        return new TerminalItemUse(player);
    }

    public static void finishItemUse(ServerPlayer player, @Nullable TerminalItemUse use) {
        if (use == null) {
            return;
        }
        try {
            var runtime = runtime(player);
            // The player may have died, lost the upgrade or turned restock off between begin and
            // finish, so the checks run again here.
            if (!player.isAlive()
                || !runtime.state().magnet().restock()
                || !ResearchAccess.hasPlayerUpgrade(player, PlayerTerminalResearch.TERMINAL)) {
                return;
            }
            var connection = runtime.connection();
            // Without a live network connection, the pending use is dropped silently.
            if (connection != null) {
                use.finish(player, connection);
            }
        } catch (RuntimeException failure) {
            fail(player, "network item consumption", failure);
        }
    }

    /**
     * LOWEST priority, so this sees the result stack after other listeners have changed it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void finishedUsing(LivingEntityUseItemEvent.Finish event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            event.setResultStack(payConsumedItems(
                player, event.getItem(), event.getResultStack()
            ));
        }
    }

    public static ItemStack payConsumedItems(
        ServerPlayer player, ItemStack previous, ItemStack current
    ) {
        // Returns the unchanged stack when nothing was consumed, for example when previous and
        // current hold the same count. It also returns it unchanged when any check fails, the
        // connection is null or an exception occurs, so the caller always gets a usable stack.
        if (TerminalRestockSupply.consumed(previous, current) == 0
            || player.isCreative()
            || player.isSpectator()
            || !player.isAlive()
            || !ResearchAccess.hasPlayerUpgrade(player, PlayerTerminalResearch.TERMINAL)) {
            return current;
        }
        try {
            var runtime = runtime(player);
            if (!runtime.state().magnet().restock()) {
                return current;
            }
            var connection = runtime.connection();
            return connection == null
                ? current
                : TerminalRestockSupply.pay(previous, current, connection);
        } catch (RuntimeException failure) {
            fail(player, "network inventory consumption", failure);
            return current;
        }
    }

    public static boolean stowMainHand(Player actor) {
        // Requires the player's own inventory menu to be the open container, because the slot
        // lookup below goes through inventoryMenu.
        if (!(actor instanceof ServerPlayer player)
            || !player.isAlive()
            || player.isSpectator()
            || player.containerMenu != player.inventoryMenu
            || !ResearchAccess.hasPlayerUpgrade(player, PlayerTerminalResearch.TERMINAL)) {
            return false;
        }
        var stack = player.getMainHandItem();
        var key = AEItemKey.of(stack);
        // A null key, as for an empty hand, or a stack the pick action may not replace, leaves the
        // item in hand and reports false.
        if (key == null
            || stack.isNotReplaceableByPickAction(player, player.getInventory().selected)) {
            return false;
        }
        try {
            var runtime = runtime(player);
            var connection = runtime.connection();
            if (connection == null) {
                return false;
            }
            // If the selected hotbar slot is not found in the inventory menu, orElseThrow raises
            // an exception, which the catch below handles.
            var slot = player.inventoryMenu.findSlot(
                player.getInventory(), player.getInventory().selected
            ).orElseThrow();
            TerminalNetworkStorage.stowSlot(
                player, runtime.state(), connection, slot, key
            );
            // Sends the changed slot contents to the client.
            player.inventoryMenu.broadcastChanges();
            return true;
        } catch (RuntimeException failure) {
            fail(player, "stow main hand", failure);
            // Still reports true after a failure, so the stow attempt counts as handled.
            return true;
        }
    }

    /**
     * Gives the runtime's connection only when pick-block is enabled and the connection's
     * frequency equals the requested one; otherwise it returns null.
     */
    public static @Nullable TerminalConnection pickBlockConnection(
        ServerPlayer player, long frequency
    ) {
        if (!player.isAlive()
            || player.isSpectator()
            || !ResearchAccess.hasPlayerUpgrade(player, PlayerTerminalResearch.TERMINAL)) {
            return null;
        }
        var runtime = runtime(player);
        if (!runtime.state().magnet().pickBlock()) {
            return null;
        }
        var connection = runtime.connection();
        return connection != null && connection.frequency() == frequency
            ? connection
            : null;
    }

    public static void pickBlock(ServerPlayer player, BlockHitResult hit) {
        // Reach is checked with 1 block of slack. The block's chunk must already be loaded: x >> 4
        // turns block coordinates into chunk coordinates, for example x = 37 gives chunk 2 and x =
        // -1 gives chunk -1.
        if (!player.isAlive()
            || player.isCreative()
            || player.isSpectator()
            || player.containerMenu != player.inventoryMenu
            || !ResearchAccess.hasPlayerUpgrade(player, PlayerTerminalResearch.TERMINAL)
            || !player.canInteractWithBlock(hit.getBlockPos(), 1D)
            || !player.level().getChunkSource().hasChunk(
                hit.getBlockPos().getX() >> 4, hit.getBlockPos().getZ() >> 4
            )) {
            return;
        }
        try {
            var runtime = runtime(player);
            if (!runtime.state().magnet().pickBlock()) {
                return;
            }
            // Gets the same clone item vanilla pick-block would give. An empty result, such as for
            // air, stops here.
            var stack = player.level().getBlockState(hit.getBlockPos()).getCloneItemStack(
                hit, player.level(), hit.getBlockPos(), player
            );
            if (stack.isEmpty()) {
                return;
            }
            var connection = runtime.connection();
            if (connection != null) {
                TerminalPickBlock.pick(
                    player, connection, stack, runtime.state().magnet().craftIfMissing()
                );
            }
        } catch (RuntimeException failure) {
            fail(player, "pick block", failure);
        }
    }

    /**
     * "native_return" is handled first and skips the container-id and research checks. Other
     * actions pass the native-visit filter, the open-container match and the research check. Then
     * either a new session opens or the current session validates and runs the action, and a fresh
     * snapshot is sent back.
     */
    public static void handle(ServerPlayer player, TerminalRequestPayload request) {
        if (request.action().equals("native_return")) {
            // Uses containsKey instead of runtime(), so a return request never creates a runtime.
            if (player.isSpectator() || !PLAYERS.containsKey(player.getUUID())) {
                return;
            }
            try {
                var runtime = PLAYERS.get(player.getUUID());
                var session = runtime.session();
                if (session == null || !session.acceptsNativeReturn(player, request)) {
                    return;
                }
                TerminalAeNavigation.resume(player);
                // The connection is passed only when the session is visible; otherwise the
                // snapshot is sent with null.
                session.send(player, runtime, session.visible() ? runtime.connection() : null);
            } catch (RuntimeException failure) {
                fail(player, "native-menu return", failure);
            }
            return;
        }
        if (player.isSpectator()) {
            return;
        }
        // While the session is suspended for a native menu visit, it may discard host input here
        // before any other check.
        if (PLAYERS.containsKey(player.getUUID())) {
            try {
                var session = PLAYERS.get(player.getUUID()).session();
                if (session != null && session.discardDuringNativeVisit(player, request)) {
                    return;
                }
            } catch (RuntimeException failure) {
                fail(player, "suspended host input", failure);
                return;
            }
        }
        // Requests for a container other than the one open now are ignored.
        if (player.containerMenu.containerId != request.containerId()) {
            return;
        }
        if (!ResearchAccess.hasPlayerUpgrade(player, PlayerTerminalResearch.TERMINAL)) {
            // The locked snapshot echoes container id, session id and sequence, so the client can
            // match the reply to its request.
            var locked = new CompoundTag();
            locked.putBoolean("enabled", false);
            locked.putString("reason", "locked");
            PacketDistributor.sendToPlayer(player, new TerminalSnapshotPayload(
                request.containerId(), request.sessionId(), request.sequence(), locked
            ));
            return;
        }
        try {
            var runtime = runtime(player);
            // Only "open" with sequence 0 starts a session. An "open" with any other sequence goes
            // through session.accepts like any other action.
            if (request.action().equals("open") && request.sequence() == 0L) {
                runtime.open(request.sessionId());
            } else {
                var session = runtime.session();
                if (session == null || !session.accepts(player, request)) {
                    return;
                }
                session.action(player, runtime, request.action(), request.data());
            }
            // Read again because open() may have replaced the session.
            var session = runtime.session();
            if (session != null) {
                session.send(player, runtime, session.visible() ? runtime.connection() : null);
            }
        } catch (RuntimeException failure) {
            fail(player, "action " + request.action(), failure);
            // Unlike the locked reply, a fault keeps enabled = true.
            var fault = new CompoundTag();
            fault.putBoolean("enabled", true);
            fault.putString("reason", "fault");
            PacketDistributor.sendToPlayer(player, new TerminalSnapshotPayload(
                request.containerId(), request.sessionId(), request.sequence(), fault
            ));
        }
    }

    @SubscribeEvent
    public void tick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player
            && (ResearchAccess.hasPlayerUpgrade(player, PlayerTerminalResearch.TERMINAL) || PLAYERS.containsKey(player.getUUID()))) {
            try {
                runtime(player).tick();
            } catch (RuntimeException failure) {
                fail(player, "background tick", failure);
            }
        }
    }

    /**
     * LOWEST priority, and both the TERMINAL and MAGNET upgrades are required.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void pickup(ItemEntityPickupEvent.Pre event) {
        if (event.getPlayer() instanceof ServerPlayer player
            && ResearchAccess.hasPlayerUpgrade(player, PlayerTerminalResearch.TERMINAL)
            && ResearchAccess.hasPlayerUpgrade(player, PlayerTerminalResearch.MAGNET)) {
            try {
                var runtime = runtime(player);
                TerminalMagnetTicker.pickup(event, player, runtime);
            } catch (RuntimeException failure) {
                fail(player, "item pickup", failure);
            }
        }
    }

    @SubscribeEvent
    public void death(LivingDropsEvent event) {
        // Runs only when the platform attachment is not retaining the inventory and keepInventory
        // is off. The stored physical items are then dropped around the player with no thrower
        // name attached.
        if (event.getEntity() instanceof ServerPlayer player
            && !player.getData(DEAttachments.PLATFORM_RETAINED_INVENTORY).retained()
            && !player.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)
            && ResearchAccess.hasPlayerUpgrade(player, PlayerTerminalResearch.TERMINAL)) {
            try {
                TerminalSavedData.get(player.server).player(player.getUUID()).dropPhysicalItems(
                    stack -> player.drop(stack, true, false)
                );
            } catch (RuntimeException failure) {
                fail(player, "death inventory", failure);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void dying(LivingDeathEvent event) {
        // Closes the runtime on death but keeps the map entry. containsKey prevents creating a
        // runtime for a dying player.
        if (event.getEntity() instanceof ServerPlayer player && PLAYERS.containsKey(player.getUUID())) {
            try {
                PLAYERS.get(player.getUUID()).close();
            } catch (RuntimeException failure) {
                fail(player, "death menu cleanup", failure);
            }
        }
    }

    @SubscribeEvent
    public void clonePlayer(PlayerEvent.Clone event) {
        // The clone replaces the ServerPlayer object while keeping the UUID. Removing the old
        // runtime makes the next runtime() call rebuild it around the new player.
        remove(event.getOriginal().getUUID());
    }

    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public void stopped(ServerStoppedEvent event) {
        // The map is static and outlives the server, so every runtime is shut down and the map
        // emptied.
        PLAYERS.values().forEach(TerminalPlayerRuntime::shutdown);
        PLAYERS.clear();
    }

    /**
     * Shuts the runtime down before discarding it. An unknown UUID is a no-op.
     */
    private static void remove(UUID player) {
        if (PLAYERS.containsKey(player)) {
            PLAYERS.remove(player).shutdown();
        }
    }

    /**
     * Tells the open session about the failure first, then logs with the exception as the last
     * argument so its stack trace is recorded. This never creates a runtime.
     */
    private static void fail(ServerPlayer player, String operation, RuntimeException failure) {
        if (PLAYERS.containsKey(player.getUUID())) {
            var runtime = PLAYERS.get(player.getUUID());
            if (runtime.session() != null) {
                runtime.session().failure(player);
            }
        }
        Data_Energistics.LOGGER.error(
            "Player terminal operation failed for {} during {}", player.getUUID(), operation, failure
        );
    }
}
