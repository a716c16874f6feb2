/*
 * Tests the terminal overlay session through the same entry points a client reaches: requests run
 * through TerminalRequestPayload's codec and handler with a direct context, and answers are read
 * from the packets PacketDistributor recorded. request is the hub. It clears received, drains
 * older packets, handles one request, keeps every payload sent, and returns the last snapshot
 * decoded through its codec, or null when none was sent. researched puts a player in the overworld
 * with chosen upgrades, and craftBook, targets and ghost build the data that requests carry.
 * Within one session, every request needs a new sequence, because a repeated one gets no answer.
 */
package com.cyledex.data_energistics.common.terminal.player;

import static com.cyledex.data_energistics.common.terminal.player.TerminalPlayerStateTest.BOOK;
import static com.cyledex.data_energistics.common.terminal.player.TerminalPlayerStateTest.STONE;
import static com.cyledex.data_energistics.common.terminal.player.TerminalPlayerStateTest.STRING;
import static com.cyledex.data_energistics.common.terminal.player.TerminalPlayerStateTest.link;
import static com.cyledex.data_energistics.common.terminal.player.TerminalPlayerStateTest.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.core.definitions.AEItems;
import appeng.me.Grid;
import appeng.menu.me.crafting.CraftAmountMenu;

import com.cyledex.data_energistics.api.research.ResearchNode;
import com.cyledex.data_energistics.api.research.ResearchScope;
import com.cyledex.data_energistics.common.menu.patternprovider.PatternUploadTest;
import com.cyledex.data_energistics.common.menu.terminal.TerminalAeMenuLocator;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalNavigationPayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalPatternProviderCodec;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalPickBlockPayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalRequestPayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalSnapshotPayload;
import com.cyledex.data_energistics.common.research.persistence.ResearchSavedData;
import com.cyledex.data_energistics.data.research.PlayerTerminalResearch;
import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalPlayerState;
import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalSavedData;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalWorkspace;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The overlay session, as the start joins it: requests answered by snapshots, the game-bus handlers and AE2's menus. */
class TerminalSessionTest {
    @TempDir
    static Path world;
    static MinecraftServer server;
    /**
     * Holds the payloads sent by the most recent request only, because request clears it first.
     */
    static final List<CustomPacketPayload> received = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        // TerminalPlayerStateTest's player and link read its own server field, so it must point at
        // this server before any test runs.
        server = TerminalPlayerStateTest.server = new MinecraftServer(world);
    }

    /**
     * The player is added to the overworld so that server ticks and world lookups reach it.
     */
    static ServerPlayer researched(ResourceLocation... upgrades) {
        var player = player();
        server.overworld().addNewPlayer(player);
        for (var upgrade : upgrades) unlock(player, upgrade);
        return player;
    }

    /**
     * Builds a research node for the upgrade id with PLAYER_UPGRADE scope and records it as
     * unlocked for this player in the server's research saved data.
     */
    static void unlock(ServerPlayer player, ResourceLocation upgrade) {
        ResearchSavedData.get(server).unlockPlayerUpgrade(player.getUUID(),
                ResearchNode.builder(upgrade, ResearchScope.PLAYER_UPGRADE, "k", "k.d", 1, 1).build());
    }

    /**
     * Round-trips a payload through a RegistryFriendlyByteBuf backed by the server's registries,
     * so the test sees only what survives the real codec.
     */
    static <T> T wire(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess(), ConnectionType.OTHER);
        codec.encode(buffer, payload);
        return codec.decode(buffer);
    }

    /** Sends a request as the client would and answers the snapshot the server sent back, if any. */
    static @Nullable CompoundTag request(ServerPlayer player, UUID session, long sequence, String action, CompoundTag data) {
        received.clear();
        // Draining first discards packets left by earlier calls, so the loop below reads only this
        // request's output.
        PacketDistributor.drainSent();
        TerminalRequestPayload.handle(wire(TerminalRequestPayload.STREAM_CODEC,
                new TerminalRequestPayload(player.containerMenu.containerId, session, sequence, action, data)), PayloadRegistrar.directContext(player));
        CompoundTag snapshot = null;
        for (var sent : PacketDistributor.drainSent()) {
            received.add(sent.payload());
            // When several snapshots are sent, the last one is returned.
            if (sent.payload() instanceof TerminalSnapshotPayload answer) snapshot = wire(TerminalSnapshotPayload.STREAM_CODEC, answer).snapshot();
        }
        return snapshot;
    }

    static @Nullable CompoundTag request(ServerPlayer player, UUID session, long sequence, String action) {
        return request(player, session, sequence, action, new CompoundTag());
    }

    @Test
    void openRefreshAndCloseAnswerWithSnapshotsChargedToTheNetwork() {
        var session = UUID.randomUUID();
        var player = researched();
        // Without the TERMINAL upgrade, the snapshot reports locked.
        assertEquals("locked", request(player, session, 0, "open").getString("reason"));

        unlock(player, PlayerTerminalResearch.TERMINAL);
        // Once unlocked but before any link, the terminal is enabled but offline.
        var offline = request(player, session, 0, "open");
        assertTrue(offline.getBoolean("enabled"));
        assertEquals("offline", offline.getString("reason"));

        var grid = new Grid();
        var connection = link(player, grid);
        connection.storage().insert(STONE, 10, Actionable.MODULATE, connection.source());
        // Stored power is read before the refresh, so the difference below is that request's
        // charge alone.
        double energy = grid.getEnergyService().getStoredPower();
        var online = request(player, session, 1, "refresh");
        assertEquals("online", online.getString("reason"));
        // The 10 stone count as 1, so storage_total counts distinct stacks, not items.
        assertEquals(1, online.getInt("storage_total"));
        assertEquals(1, online.getLong("sequence"));
        // This refresh drew 22.5 AE from the grid's energy service.
        assertEquals(22.5, energy - grid.getEnergyService().getStoredPower(), 1e-6);

        // A replayed sequence is dropped; a failing action answers "fault" and the session goes on.
        assertNull(request(player, session, 1, "refresh"));
        // Pinning 99 rows fails, and the answer is a fault snapshot that keeps the terminal
        // enabled.
        var fault = request(player, session, 2, "pin_rows", tag("rows", 99));
        assertEquals("fault", fault.getString("reason"));
        assertTrue(fault.getBoolean("enabled"));
        request(player, session, 3, "close");
        // After close, the session no longer answers, even with a new sequence.
        assertNull(request(player, session, 4, "refresh"));

        // A session with no request for 100 ticks lapses.
        var lapsing = UUID.randomUUID();
        assertEquals("online", request(player, lapsing, 0, "open").getString("reason"));
        // Exactly 100 ticks with no request pass before the next call.
        for (int tick = 0; tick < 100; tick++) server.tickServer(() -> true);
        assertNull(request(player, lapsing, 1, "refresh"));
    }

    static CompoundTag tag(String key, int value) {
        var tag = new CompoundTag();
        tag.putInt(key, value);
        return tag;
    }

    /** Opens the session on a linked grid that can craft a book and asks AE2's craft-amount screen for it. */
    static CraftAmountMenu craftBook(ServerPlayer player, Grid grid, UUID session) {
        link(player, grid);
        var inputs = new KeyCounter();
        inputs.add(STRING, 1);
        // The pattern turns one string into a book, which gives the grid something craftable to
        // offer.
        grid.addPattern(BOOK, inputs);
        // The open and the craft_request use sequences 0 and 1, so callers continue from 2.
        request(player, session, 0, "open");
        var data = new CompoundTag();
        data.put("key", BOOK.toTagGeneric(server.registryAccess()));
        request(player, session, 1, "craft_request", data);
        // assertInstanceOf also returns the menu already cast.
        return assertInstanceOf(CraftAmountMenu.class, player.containerMenu);
    }

    @Test
    void craftRequestOpensAe2sAmountScreenAndANativeReturnComesBack() {
        var player = researched(PlayerTerminalResearch.TERMINAL);
        var session = UUID.randomUUID();
        // The terminal menu is kept here to check that the native return restores it.
        var parent = player.containerMenu;
        var amount = craftBook(player, new Grid(), session);
        assertEquals(BOOK, amount.getWhatToCraft());
        // The opened AE2 menu is tied to this session id.
        assertTrue(TerminalAeMenuLocator.matches(amount, session));
        // The first payload sent while opening the screen tells the client to suspend the overlay.
        assertEquals("suspend", ((TerminalNavigationPayload) received.getFirst()).phase());

        // The client asks to come back from the AE2 screen it shows.
        request(player, session, 2, "native_return");
        // The native return puts back the menu that was open before the craft request.
        assertEquals(parent, player.containerMenu);
        assertTrue(received.stream().anyMatch(sent -> sent instanceof TerminalNavigationPayload nav && nav.phase().equals("resume")));
    }

    @Test
    void recipeViewerTransferFillsTheOpenContainerFromTheNetwork() {
        var player = researched(PlayerTerminalResearch.TERMINAL);
        var connection = link(player, new Grid());
        connection.storage().insert(STONE, 10, Actionable.MODULATE, connection.source());
        connection.storage().insert(STRING, 2, Actionable.MODULATE, connection.source());
        var chest = new SimpleContainer(27);
        // The player's menu is replaced by a chest menu, so container_recipe targets the chest's
        // slots.
        player.containerMenu = ChestMenu.threeRows(7, player.getInventory(), chest);
        var session = UUID.randomUUID();
        request(player, session, 0, "open");

        // Chest slot 0 asks for 3 stone and slot 1 for 2 string, both taken from the network.
        var transfer = request(player, session, 1, "container_recipe", targets(0, new GenericStack(STONE, 3), 1, new GenericStack(STRING, 2)));
        // A successful transfer answers with an empty message.
        assertEquals("", transfer.getString("message"));
        assertEquals(3, chest.getItem(0).getCount());
        assertEquals(2, chest.getItem(1).getCount());
        // 10 stone minus the 3 moved leaves 7.
        assertEquals(7, connection.storage().getAvailableStacks().get(STONE));
        // The player's own inventory is no target: the whole request is refused.
        assertEquals("fault", request(player, session, 2, "container_recipe", targets(27, new GenericStack(STONE, 1), 2, new GenericStack(STONE, 1))).getString("reason"));
        // Stock is unchanged, so the valid target in slot 2 was not filled either.
        assertEquals(7, connection.storage().getAvailableStacks().get(STONE));
    }

    /**
     * Builds the container_recipe data: a targets list of two entries in the given order, each
     * with a menu slot and a GenericStack tag.
     */
    static CompoundTag targets(int slot, GenericStack stack, int other, GenericStack otherStack) {
        var targets = new ListTag();
        for (var entry : List.of(Map.entry(slot, stack), Map.entry(other, otherStack))) {
            var target = new CompoundTag();
            target.putInt("slot", entry.getKey());
            target.put("stack", GenericStack.writeTag(server.registryAccess(), entry.getValue()));
            targets.add(target);
        }
        var data = new CompoundTag();
        data.put("targets", targets);
        return data;
    }

    @Test
    void magnetPullsItemsInRangeIntoTheNetwork() {
        var player = researched(PlayerTerminalResearch.TERMINAL, PlayerTerminalResearch.MAGNET);
        var connection = link(player, new Grid());
        TerminalSavedData.get(server).player(player.getUUID()).magnet().mode(
                com.cyledex.data_energistics.common.terminal.player.magnet.TerminalMagnetSettings.Mode.NETWORK);
        var level = server.overworld();
        // The near stack is 10 blocks away and the far one 30, so one tick sorts them by the
        // magnet's range.
        var near = new ItemEntity(level, player.getX() + 10, player.getY(), player.getZ(), new ItemStack(Items.STONE, 5));
        var far = new ItemEntity(level, player.getX() + 30, player.getY(), player.getZ(), new ItemStack(Items.STONE, 5));
        level.addFreshEntity(near);
        level.addFreshEntity(far);

        server.tickServer(() -> true);
        // Only the near stack's 5 reached the network.
        assertEquals(5, connection.storage().getAvailableStacks().get(STONE));
        assertTrue(near.isRemoved());
        assertFalse(far.isRemoved());
    }

    @Test
    void usedUpItemsAreRestockedAndPickBlockTakesFromTheNetwork() {
        var player = researched(PlayerTerminalResearch.TERMINAL);
        var connection = link(player, new Grid());
        // 70 stone gives enough for one restock and a full stack of 64 afterwards.
        connection.storage().insert(STONE, 70, Actionable.MODULATE, connection.source());
        var magnet = TerminalSavedData.get(server).player(player.getUUID()).magnet();
        magnet.restock(true);
        // Finishing the use of 3 stone leaves a result of 2, and restock refills it to 3 from the
        // network, so 70 drops to 69.
        var eaten = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(player, new ItemStack(Items.STONE, 3), 32, new ItemStack(Items.STONE, 2)));
        assertEquals(3, eaten.getResultStack().getCount());
        assertEquals(69, connection.storage().getAvailableStacks().get(STONE));

        magnet.pickBlock(true);
        var pos = player.blockPosition().offset(1, 2, 0);
        server.overworld().setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        // A book in slot 0 keeps it taken, so pick-block places stone in slot 1.
        player.getInventory().items.set(0, new ItemStack(Items.BOOK));
        TerminalPickBlockPayload.handle(wire(TerminalPickBlockPayload.STREAM_CODEC, new TerminalPickBlockPayload(new BlockHitResult(pos.getCenter(), Direction.UP, pos, false))),
                PayloadRegistrar.directContext(player));
        int slot = player.getInventory().selected;
        assertEquals(1, slot);
        // The slot gets a full 64, so the network keeps 69 minus 64, which is 5.
        assertEquals(64, player.getInventory().items.get(1).getCount());
        assertEquals(5, connection.storage().getAvailableStacks().get(STONE));
        // The last packet on the player's connection selects slot 1 on the client.
        assertEquals(1, ((ClientboundSetCarriedItemPacket) player.connection.sent().getLast()).getSlot());
    }

    @Test
    void workspaceItemsDropOnDeath() {
        var player = researched(PlayerTerminalResearch.TERMINAL);
        var state = TerminalSavedData.get(server).player(player.getUUID());
        state.work().inputs.setItem(0, new ItemStack(Items.BOOK, 2));
        // Posting the drops event with no damage source is enough for the handler to empty the
        // workspace.
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(player, null, new ArrayList<>(), false));
        assertTrue(state.work().inputs.getItem(0).isEmpty());
        // The book is spawned as an item entity in the overworld, not lost.
        assertTrue(server.overworld().getAllEntities().stream()
                .anyMatch(entity -> entity instanceof ItemEntity item && item.getItem().is(Items.BOOK)));
    }

    /**
     * Builds ghost data: the inventory name and a stack of 1 of the key.
     */
    static CompoundTag ghost(String inventory, AEKey key) {
        var data = new CompoundTag();
        data.putString("inventory", inventory);
        data.put("stack", GenericStack.writeTag(server.registryAccess(), new GenericStack(key, 1)));
        return data;
    }

    @Test
    void anEncodedProcessingPatternSurvivesASaveAndUploadsToTheChosenProvider() {
        var player = researched(PlayerTerminalResearch.TERMINAL);
        var grid = new Grid();
        var connection = link(player, grid);
        // The single blank pattern is consumed by the encode below.
        connection.storage().insert(AEItemKey.of(AEItems.BLANK_PATTERN), 1, Actionable.MODULATE, connection.source());
        // The provider is added to the grid so it appears in the snapshot's upload_providers.
        var provider = new PatternUploadTest.Provider(server.overworld(), new BlockPos(0, 64, 0), 1, PatternUploadTest.INTERFACES, grid);
        grid.addMachine(provider);
        var session = UUID.randomUUID();
        var registries = server.registryAccess();
        request(player, session, 0, "open");
        var page = new CompoundTag();
        page.putString("id", "processing");
        // Switches to the processing page before the ghosts are set, so they go into its inputs
        // and outputs.
        request(player, session, 1, "workspace", page);
        request(player, session, 2, "ghost", ghost("inputs", STONE));
        request(player, session, 3, "ghost", ghost("outputs", BOOK));
        var encoded = request(player, session, 4, "encode");
        assertEquals("encoded", encoded.getString("message"));

        var state = TerminalSavedData.get(server).player(player.getUUID());
        // The encoded pattern lands in slot 0 of the current workspace's patterns.
        var pattern = AEItemKey.of(state.work().patterns.getItem(0));
        // Saves the state to tags and loads it into a new state, which checks that the pattern
        // survives persistence.
        var loaded = TerminalPlayerState.load(state.save(registries), registries, () -> {});
        assertEquals(pattern, AEItemKey.of(loaded.work(TerminalWorkspace.PROCESSING).patterns.getItem(0)));

        // The client names the pattern its snapshot shows and the row it lists.
        var shown = ItemStack.parseOptional(registries, encoded.getCompound("work").getList("patterns", Tag.TAG_COMPOUND).getCompound(0));
        var upload = new CompoundTag();
        // The group id comes from the first provider decoded from the snapshot's upload_providers
        // bytes.
        upload.putLong("group", TerminalPatternProviderCodec.decode(encoded.getByteArray("upload_providers"), registries).providers().getFirst().id());
        upload.put("encoded", AEItemKey.of(shown).toTagGeneric(registries));
        assertEquals("uploaded", request(player, session, 5, "upload_pattern", upload).getString("message"));
        // Slot 0 of the provider now holds the same pattern that encode produced.
        assertEquals(pattern, AEItemKey.of(provider.slots[0]));
    }
}
