/*
 * Exercises the research station in a running server: starting, pausing and resuming projects, AE
 * power drawn per tick, material payment and crafting requests, item and player unlocks, teams and
 * commands, network payloads and saved data. The BeforeAll step starts the loader, adds one more
 * technology node through RegisterResearchNodesEvent and feeds two definition files through
 * ResearchReloadListener. Every test therefore sees a terminal upgrade of 2 ticks at 10 AE per
 * tick and an anvil item upgrade that targets string. Each test places a station, whose part block
 * appears beside it, then charges and stocks its grid. It drives actions through
 * ResearchExecution, commands, ResearchTeams or wire-encoded payloads, then ticks the server and
 * checks translation keys, unlocks, inventories and saved files. @TempDir gives each test a fresh
 * world directory; the restart test opens a second server on the same one.
 */
package com.cyledex.data_energistics.common.research;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.me.Grid;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.research.RegisterResearchNodesEvent;
import com.cyledex.data_energistics.api.research.ResearchAccess;
import com.cyledex.data_energistics.api.research.ResearchInput;
import com.cyledex.data_energistics.api.research.ResearchNode;
import com.cyledex.data_energistics.api.research.ResearchScope;
import com.cyledex.data_energistics.common.blockentity.research.ResearchStationBlockEntity;
import com.cyledex.data_energistics.common.blockentity.research.ResearchStationPartBlockEntity;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.menu.research.ResearchStationMenu;
import com.cyledex.data_energistics.common.network.packets.research.ResearchActionPayload;
import com.cyledex.data_energistics.common.network.packets.research.ResearchMaterialFavoritesPayload;
import com.cyledex.data_energistics.common.network.packets.research.ResearchSnapshotPayload;
import com.cyledex.data_energistics.common.research.persistence.ResearchSavedData;
import com.cyledex.data_energistics.common.research.progression.ResearchExecution;
import com.cyledex.data_energistics.common.research.synchronization.ResearchClientCatalog;
import com.cyledex.data_energistics.common.research.team.ResearchTeams;
import com.cyledex.data_energistics.data.research.PlayerTerminalResearch;
import com.cyledex.data_energistics.data.research.ResearchDefinitions;
import com.cyledex.data_energistics.data.research.ResearchReloadListener;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataKey;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The research station on a stand-in server: projects, power, materials, unlocks, teams and saving. */
class ResearchStationTest {
    /**
     * The node registered in start under this id has one input, a single unit of DataKey.
     */
    private static final ResourceLocation TECH = Data_Energistics.id("test/technology");
    /**
     * Matches the path of the second definition file, without its directory and extension; the
     * catalog test finds this id carrying the string target.
     */
    private static final ResourceLocation ANVIL = Data_Energistics.id("me_digital_anvil/unrestricted_levels");

    /**
     * An instance field, so JUnit supplies a new directory for each test.
     */
    @TempDir
    Path world;

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        // The start registered the built-in nodes at common setup; another mod's node joins through the public event.
        new RegisterResearchNodesEvent().register(ResearchNode.builder(TECH, ResearchScope.TECHNOLOGY, "k", "k.d", 3, 10)
                .input(new ResearchInput(DataKey.of(), 1)).build());
        // Keys are full resource paths under the researchtechnology directory; a LinkedHashMap
        // keeps them in insertion order.
        Map<ResourceLocation, Resource> files = new LinkedHashMap<>();
        files.put(ResourceLocation.fromNamespaceAndPath("data_energistics", "researchtechnology/player_terminal.json"),
                json("{\"research_ticks\": 2, \"ae_per_tick\": 10}"));
        files.put(ResourceLocation.fromNamespaceAndPath("data_energistics", "researchtechnology/me_digital_anvil/unrestricted_levels.json"),
                json("{\"research_ticks\": 1, \"ae_per_tick\": 1, \"target\": {\"items\": [\"minecraft:string\"]}}"));
        // The manager ignores the directory and filter arguments and returns both files for any
        // listing.
        ResourceManager manager = (directory, filter) -> files;
        // The barrier hands back an already completed future and both executors run tasks inline,
        // so the reload finishes on this thread; join rethrows anything it failed with.
        new ResearchReloadListener(RegistryAccess.EMPTY).reload(new PreparableReloadListener.PreparationBarrier() {
            @Override
            public <T> CompletableFuture<T> wait(T value) {
                return CompletableFuture.completedFuture(value);
            }
        }, manager, InactiveProfiler.INSTANCE, InactiveProfiler.INSTANCE, Runnable::run, Runnable::run).join();
    }

    private static Resource json(String text) {
        // The supplier makes a new stream each time it is opened, so a resource can be read more
        // than once.
        return new Resource(() -> new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static ServerPlayer join(MinecraftServer server, String name) {
        // The UUID comes from the name bytes, so the same name gets the same UUID on every server;
        // the restart test relies on this to find Bob's unlocks again.
        var player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name), null);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    private static ResearchStationBlockEntity station(MinecraftServer server, BlockPos pos) {
        server.overworld().setBlock(pos, DEBlocks.RESEARCH_STATION.get().defaultBlockState(), 3);
        // Setting the block creates its block entity at pos; the cast assumes it is the
        // controller.
        return (ResearchStationBlockEntity) server.overworld().getBlockEntity(pos);
    }

    private static String key(Component message) {
        // Research messages are translatable components, so tests compare their keys rather than
        // rendered text.
        return ((MutableComponent) message).getKey();
    }

    private static void stock(IGrid grid, AEKey key, long amount) {
        // MODULATE really inserts; the amount that did not fit is ignored.
        grid.getStorageService().getInventory().insert(key, amount, Actionable.MODULATE, IActionSource.empty());
    }

    @Test
    void projectRunsOnPowerAndUnlocksForPlayer() {
        var server = new MinecraftServer(world);
        var alice = join(server, "Alice");
        var station = station(server, new BlockPos(0, 64, 0));
        // The part stands west of a north-facing controller and gets the controller's node owner.
        assertInstanceOf(ResearchStationPartBlockEntity.class, server.overworld().getBlockEntity(new BlockPos(-1, 64, 0)));
        var grid = station.getMainNode().getGrid();
        var terminal = PlayerTerminalResearch.TERMINAL;
        // With no stored power the action is refused as offline before materials are looked at.
        assertEquals("research.data_energistics.offline", key(ResearchExecution.action(station, alice, "start", terminal)));

        // 15 AE covers one 10 AE tick but not a second.
        grid.getEnergyService().injectPower(15, Actionable.MODULATE);
        stock(grid, DataKey.of(), 16);
        stock(grid, AEItemKey.of(DEItems.DATA_PROCESSOR.get()), 8);
        stock(grid, AEItemKey.of(DEItems.DIGISIDIAN_MEMORIZE_INGOT.get()), 4);
        assertEquals("research.data_energistics.started", key(ResearchExecution.action(station, alice, "start", terminal)));
        // Starting takes all 16 data units at once, so none are left to extract.
        assertEquals(0, grid.getStorageService().getInventory().extract(DataKey.of(), 1, Actionable.SIMULATE, IActionSource.empty()));

        // Paused: a tick draws nothing.
        assertEquals("research.data_energistics.cancelled", key(ResearchExecution.action(station, alice, "cancel", terminal)));
        server.tickServer(() -> true);
        // A cancelled project stays in place (resume below works) but draws nothing: storage still
        // holds 15.
        assertEquals(15, grid.getEnergyService().getStoredPower());
        assertEquals("research.data_energistics.resumed", key(ResearchExecution.action(station, alice, "resume", terminal)));

        // 10 AE a tick, all or nothing: the second tick finds only 5 and waits.
        server.tickServer(() -> true);
        // First tick: 15 - 10 leaves 5 AE and progress 1.
        assertEquals(1, station.state().projects.get(terminal).progress);
        assertTrue(station.working());
        // Second tick: 5 AE is short of 10, nothing is drawn, progress stays 1 and the station
        // reports idle.
        server.tickServer(() -> true);
        assertEquals(1, station.state().projects.get(terminal).progress);
        assertFalse(station.working());
        // 5 + 10 gives 15 AE again; this tick brings progress to 2, the terminal's research_ticks,
        // so the project completes and is removed.
        grid.getEnergyService().injectPower(10, Actionable.MODULATE);
        server.tickServer(() -> true);
        assertTrue(ResearchAccess.hasPlayerUpgrade(alice, terminal));
        assertTrue(station.state().projects.isEmpty());
        // A finished unlock is refused rather than started again.
        assertEquals("research.data_energistics.already_unlocked", key(ResearchExecution.action(station, alice, "start", terminal)));
    }

    @Test
    void missingMaterialsAreCraftedOrFavourited() {
        var server = new MinecraftServer(world);
        var alice = join(server, "Alice");
        var station = station(server, new BlockPos(0, 64, 0));
        var grid = (Grid) station.getMainNode().getGrid();
        grid.getEnergyService().injectPower(100, Actionable.MODULATE);
        var processor = AEItemKey.of(DEItems.DATA_PROCESSOR.get());
        var ingot = AEItemKey.of(DEItems.DIGISIDIAN_MEMORIZE_INGOT.get());
        var inputs = new KeyCounter();
        inputs.add(AEItemKey.of(Items.STRING), 1);
        // A pattern that makes a data processor from one string, and one crafting CPU to run it.
        grid.addPattern(processor, inputs);
        grid.addCpu();
        stock(grid, AEItemKey.of(Items.STRING), 8);
        // Clears earlier packets, so the next drain holds only what this action sent.
        PacketDistributor.drainSent();

        // A failed payment turns into a request: processors can be crafted, data and ingots cannot.
        assertEquals("research.data_energistics.materials_requested",
                key(ResearchExecution.action(station, alice, "start", PlayerTerminalResearch.TERMINAL)));
        // A failed payment creates no project.
        assertTrue(station.state().projects.isEmpty());
        var sent = PacketDistributor.drainSent();
        assertEquals(1, sent.size());
        var favourites = (ResearchMaterialFavoritesPayload) sent.getFirst().payload();
        // Only materials the grid cannot craft are sent as favourites, in this order; the
        // processor is left out because a pattern exists.
        assertEquals(List.of(DataKey.of(), ingot), favourites.materials().stream().map(stack -> stack.what()).toList());

        // The crafting request is only submitted when the saved data's material calculations tick,
        // not inside the action.
        ResearchSavedData.get(server).tickMaterialCalculations(server);
        var status = grid.getCraftingService().getCpus().iterator().next().getJobStatus();
        assertNotNull(status);
        assertEquals(processor, status.crafting().what());
        // All 8 processors are requested, since storage holds none.
        assertEquals(8, status.crafting().amount());
        assertEquals("research.data_energistics.material_crafting_started", key(alice.receivedMessages().getLast()));
    }

    @Test
    void itemUpgradeLocksTheTargetAndIsWrittenOntoIt() {
        var server = new MinecraftServer(world);
        var alice = join(server, "Alice");
        var station = station(server, new BlockPos(0, 64, 0));
        var grid = station.getMainNode().getGrid();
        grid.getEnergyService().injectPower(100, Actionable.MODULATE);
        stock(grid, DataKey.of(), 48);
        var slot = station.targetInventory();

        // With the target slot empty the anvil upgrade is refused as wrong_item.
        assertEquals("research.data_energistics.wrong_item", key(ResearchExecution.action(station, alice, "start", ANVIL)));
        // Inserting three strings returns a remainder of 2, so the slot holds a single item.
        assertTrue(slot.insertItem(0, new ItemStack(Items.STRING, 3), false).getCount() == 2);
        assertEquals("research.data_energistics.started", key(ResearchExecution.action(station, alice, "start", ANVIL)));
        // Locked while the project exists: neither taken out nor replaced.
        assertTrue(slot.extractItem(0, 1, false).isEmpty());
        assertFalse(slot.isItemValid(0, new ItemStack(Items.BOOK)));

        // The anvil upgrade needs one tick, after which the unlock is written onto the stack and
        // the slot is unlocked.
        server.tickServer(() -> true);
        var upgraded = slot.extractItem(0, 1, false);
        assertTrue(ResearchAccess.hasUpgrade(upgraded, ANVIL));
        // The one item was taken, so the slot is empty.
        assertTrue(slot.getStackInSlot(0).isEmpty());
    }

    @Test
    void teamsShareTechnologyAndSurviveARestart() throws Exception {
        var server = new MinecraftServer(world);
        var alice = join(server, "Alice");
        var bob = join(server, "Bob");
        var dispatcher = new CommandDispatcher<CommandSourceStack>();
        // Posting the event lets the mod's listener add its commands to this local dispatcher.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));

        // The team name "Alpha Team" contains a space and is still accepted; 1 means success.
        assertEquals(1, dispatcher.execute("research team create Alpha Team", alice.createCommandSourceStack()));
        // A second create returns 0 because Alice already belongs to a team, and she gets the
        // already_member message.
        assertEquals(0, dispatcher.execute("research team create Beta", alice.createCommandSourceStack()));
        assertEquals("research.data_energistics.team.already_member", key(alice.receivedMessages().getLast()));
        // Invite suggestions are the online players' names, the sender included.
        assertEquals(List.of("Alice", "Bob"), dispatcher.getCompletionSuggestions("research team invite ", alice.createCommandSourceStack())
                .join().getList().stream().map(suggestion -> suggestion.getText()).toList());
        assertEquals(1, dispatcher.execute("research team invite Bob", alice.createCommandSourceStack()));
        // Bob's accept suggestions are the team UUIDs of his pending invitations; exactly one
        // exists.
        var invitation = dispatcher.getCompletionSuggestions("research team accept ", bob.createCommandSourceStack()).join().getList();
        assertEquals(1, invitation.size());
        assertEquals(1, dispatcher.execute("research team accept " + invitation.getFirst().getText(), bob.createCommandSourceStack()));
        var team = UUID.fromString(invitation.getFirst().getText());
        // After accepting, the team is Bob's only subject.
        assertEquals(List.of(team), List.copyOf(ResearchTeams.subjectIds(bob)));
        assertTrue(ResearchTeams.shareTeam(alice, bob.getUUID(), "Bob"));
        // Operators only.
        assertEquals(List.of(), dispatcher.getCompletionSuggestions("research d", bob.createCommandSourceStack()).join().getList());

        var station = station(server, new BlockPos(0, 64, 0));
        var grid = station.getMainNode().getGrid();
        grid.getEnergyService().injectPower(100, Actionable.MODULATE);
        // One data unit pays for TECH's single input.
        stock(grid, DataKey.of(), 1);
        assertEquals("research.data_energistics.started", key(ResearchExecution.action(station, alice, "start", TECH)));
        // Three ticks with 100 AE stored are enough to finish TECH.
        for (int i = 0; i < 3; i++) server.tickServer(() -> true);
        // Alice, her team and the station all hold the technology; Bob has it through the team.
        assertTrue(ResearchAccess.isUnlocked(server, team, TECH));
        assertTrue(ResearchAccess.isUnlocked(server, station.stationId(), TECH));
        // With null as the second argument, Bob only reaches the unlock through his team.
        assertTrue(ResearchAccess.isUnlocked(bob, null, TECH));
        // Stopping writes the saved data into the world directory; the second server below reads
        // teams and unlocks from it.
        server.stopServer();

        var restarted = new MinecraftServer(world);
        // Same name, so the same UUID as before the restart.
        var bobAgain = join(restarted, "Bob");
        assertTrue(ResearchAccess.isUnlocked(bobAgain, null, TECH));
        assertTrue(ResearchTeams.shareTeam(bobAgain, alice.getUUID(), "Alice"));
    }

    @Test
    void teamRulesRefuseWhatTheRoleDoesNotAllow() {
        var server = new MinecraftServer(world);
        var alice = join(server, "Alice");
        var bob = join(server, "Bob");
        var carol = join(server, "Carol");
        // Each team action returns a message rather than throwing; its key tells the outcome.
        assertEquals("research.data_energistics.team.no_team", key(ResearchTeams.execute(bob, "leave", "")));
        assertEquals("research.data_energistics.team.invalid_name", key(ResearchTeams.execute(alice, "create", "")));
        assertEquals("research.data_energistics.team.created", key(ResearchTeams.execute(alice, "create", "Alpha")));
        // Dave never joined, so the invite is refused as target_offline.
        assertEquals("research.data_energistics.team.target_offline", key(ResearchTeams.execute(alice, "invite", "Dave")));
        ResearchTeams.execute(alice, "invite", "Bob");
        var team = ResearchTeams.subjectIds(alice).iterator().next().toString();
        assertEquals("research.data_energistics.team.invalid_uuid", key(ResearchTeams.execute(bob, "accept", "1-1-1-1-1")));
        ResearchTeams.execute(bob, "accept", team);
        // Only the owner kicks; the owner leaves only after handing the team on.
        assertEquals("research.data_energistics.team.owner_only", key(ResearchTeams.execute(bob, "kick", alice.getUUID().toString())));
        assertEquals("research.data_energistics.team.target_not_member", key(ResearchTeams.execute(alice, "kick", carol.getUUID().toString())));
        assertEquals("research.data_energistics.team.transfer_before_leaving", key(ResearchTeams.execute(alice, "leave", "")));
        // Transfer makes Bob the owner, which the later leave requires.
        assertEquals("research.data_energistics.team.transferred", key(ResearchTeams.execute(alice, "transfer", bob.getUUID().toString())));
        assertEquals("research.data_energistics.team.left", key(ResearchTeams.execute(alice, "leave", "")));
        // Having left, Alice belongs to no research team.
        assertTrue(ResearchTeams.subjectIds(alice).isEmpty());
        assertFalse(ResearchTeams.shareTeam(alice, bob.getUUID(), "Bob"));
        // A scoreboard team counts as a subject too.
        server.getScoreboard().addPlayerToTeam("Alice", server.getScoreboard().addPlayerTeam("red"));
        server.getScoreboard().addPlayerToTeam("Carol", server.getScoreboard().getPlayerTeam("red"));
        // Alice's one subject is now the scoreboard team, since she left the research team.
        assertEquals(1, ResearchTeams.subjectIds(alice).size());
        assertTrue(ResearchTeams.shareTeam(alice, carol.getUUID(), "Carol"));
        // Carol was never invited to Alpha, so there is no invitation to accept.
        assertEquals("research.data_energistics.team.invitation_missing", key(ResearchTeams.execute(carol, "accept", team)));
        // Invitations end with the invited player's session.
        ResearchTeams.execute(bob, "invite", "Carol");
        server.getPlayerList().remove(carol);
        var carolAgain = join(server, "Carol");
        assertEquals("research.data_energistics.team.invitation_missing", key(ResearchTeams.execute(carolAgain, "accept", team)));
    }

    @Test
    void malformedSavedResearchIsKeptAsideAndWrittenBack() throws Exception {
        var stationId = UUID.randomUUID();
        var data = new CompoundTag();
        var stations = new ListTag();
        var journal = new CompoundTag();
        journal.putUUID("uuid", stationId);
        // The negative revision makes the station journal unreadable, so its lookup throws below.
        journal.putLong("revision", -4);
        stations.add(journal);
        data.put("stations", stations);
        var unlocks = new ListTag();
        // A plain string where the unlocks list holds entries.
        unlocks.add(StringTag.valueOf("not an entry"));
        data.put("unlocks", unlocks);
        var root = new CompoundTag();
        root.put("data", data);
        Files.createDirectories(world.resolve("data"));
        // The file sits under a root "data" compound at the path the mod's saved data reads.
        try (var out = new DataOutputStream(Files.newOutputStream(world.resolve("data/data_energistics_research.dat")))) {
            NbtIo.writeAnyTag(root, out);
        }

        var server = new MinecraftServer(world);
        var research = ResearchSavedData.get(server);
        // The journal is kept as written, and looking up its station throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> research.station(stationId));
        server.stopServer();
        CompoundTag saved;
        try (var in = new DataInputStream(Files.newInputStream(world.resolve("data/data_energistics_research.dat")))) {
            saved = ((CompoundTag) NbtIo.readAnyTag(in)).getCompound("data");
        }
        // On save the bad journal is written back unchanged.
        assertEquals(journal, saved.getList("stations", Tag.TAG_COMPOUND).getCompound(0));
        // The bad unlock is moved to quarantined_entries, recording its section and the original
        // value.
        var rejected = saved.getList("quarantined_entries", Tag.TAG_COMPOUND).getCompound(0).getCompound("entry");
        assertEquals("unlocks", rejected.getString("section"));
        assertEquals(StringTag.valueOf("not an entry"), rejected.get("value"));
    }

    private static <T> T wire(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        // Encodes into a fresh buffer and decodes from it, so each payload passes through the same
        // bytes as on the network.
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
        codec.encode(buffer, payload);
        return codec.decode(buffer);
    }

    @Test
    void catalogReachesAPlayerWhoLogsIn() {
        // Clears packets from earlier work, so the first one drained is the login snapshot.
        PacketDistributor.drainSent();
        var server = new MinecraftServer(world);
        var alice = join(server, "Alice");
        var sent = PacketDistributor.drainSent().getFirst();
        assertSame(alice, sent.target());
        var catalog = wire(ResearchSnapshotPayload.STREAM_CODEC, (ResearchSnapshotPayload) sent.payload());
        // A containerId of -1 rather than a menu id marks the snapshot sent at login.
        assertEquals(-1, catalog.containerId());
        // Emptying the client catalog first means the lookups below come only from this payload.
        ResearchClientCatalog.clear();
        ResearchSnapshotPayload.handle(catalog, PayloadRegistrar.directContext(alice));
        // 2 is the research_ticks value from player_terminal.json.
        assertEquals(2, ResearchClientCatalog.find(PlayerTerminalResearch.TERMINAL).researchTicks());
        assertEquals(Set.of(AEItemKey.of(Items.STRING)), ResearchClientCatalog.find(ANVIL).target().items().stream()
                .map(id -> AEItemKey.of(BuiltInRegistries.ITEM.get(id))).collect(Collectors.toSet()));
    }

    @Test
    void aPlayerPlacesTheStationFromItsItemAndItKeepsItsIdThroughBreakingEitherBlockAndPlacing() {
        var server = new MinecraftServer(world);
        var alice = join(server, "Alice");
        var level = server.overworld();
        // Stone at y 63 gives the placement a surface; the hit on its top face places the station
        // at y 64.
        level.setBlock(new BlockPos(0, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        // The player stands south of the block; per the first test the part then appears west of
        // the controller, at x -1.
        alice.setPos(0.5, 64, 3.5);
        Function<ItemStack, ResearchStationBlockEntity> place = stack -> {
            stack.getItem().useOn(new BlockPlaceContext(level, alice, InteractionHand.MAIN_HAND, stack, new BlockHitResult(Vec3.ZERO, Direction.UP, new BlockPos(0, 63, 0), false)));
            return (ResearchStationBlockEntity) level.getBlockEntity(new BlockPos(0, 64, 0));
        };
        // The first placement assigns the station id, and the dropped item carries it.
        var id = place.apply(DEItems.RESEARCH_STATION.toStack()).stationId();
        level.destroyBlock(new BlockPos(0, 64, 0), true, alice);
        Function<BlockPos, List<ItemEntity>> drops = pos -> level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2));
        var dropped = drops.apply(new BlockPos(0, 64, 0)).getFirst();
        // Discarded so the drop search around the part finds only the new drop.
        dropped.discard();
        // Placing the dropped item restores the same id.
        assertEquals(id, place.apply(dropped.getItem()).stationId());
        // Breaking the part block breaks the station with it: one station item, still carrying the id.
        level.destroyBlock(new BlockPos(-1, 64, 0), true, alice);
        assertTrue(level.getBlockState(new BlockPos(0, 64, 0)).isAir());
        var fromPart = drops.apply(new BlockPos(-1, 64, 0));
        assertEquals(1, fromPart.size());
        // The search around x -1 also reaches x 0, so one entity with one item shows that breaking
        // the part drops a single station item.
        assertEquals(1, fromPart.getFirst().getItem().getCount());
        assertEquals(id, place.apply(fromPart.getFirst().getItem()).stationId());
    }

    @Test
    void stationMenuTakesTheTargetAndRunsActionsFromPayloads() {
        var server = new MinecraftServer(world);
        var alice = join(server, "Alice");
        alice.setPos(0.5, 64, 2.5);
        var pos = new BlockPos(0, 64, 0);
        var station = station(server, pos);
        var grid = station.getMainNode().getGrid();
        grid.getEnergyService().injectPower(100, Actionable.MODULATE);
        stock(grid, DataKey.of(), 48);

        // Using the part opens the controller's menu: the target slot, then the 36 player slots.
        var level = server.overworld();
        // Uses the part block west of the controller, with an empty hand.
        level.getBlockState(pos.relative(Direction.WEST)).useWithoutItem(level, alice, new BlockHitResult(pos.relative(Direction.WEST).getCenter(), Direction.UP, pos.relative(Direction.WEST), false));
        var menu = assertInstanceOf(ResearchStationMenu.class, alice.containerMenu);
        assertEquals(37, menu.slots.size());
        // The menu's opening data carries the controller's position, not the part's.
        assertEquals(pos, alice.lastMenuData().readBlockPos());

        // Shift-click from hotbar slot 0 (menu slot 28) moves one item into the target.
        alice.getInventory().setItem(0, new ItemStack(Items.STRING, 2));
        // Slot 28 is the first hotbar slot: 1 target slot plus 27 main inventory slots.
        menu.quickMoveStack(alice, 28);
        // Only one item moves, so the target slot holds one and the hotbar keeps one.
        assertEquals(1, station.targetInventory().getStackInSlot(0).getCount());
        assertEquals(1, alice.getInventory().getItem(0).getCount());

        PacketDistributor.drainSent();
        Consumer<ResearchActionPayload> send = payload ->
                ResearchActionPayload.handle(wire(ResearchActionPayload.STREAM_CODEC, payload), PayloadRegistrar.directContext(alice));
        // A payload carries the menu id, the station state revision, the definitions revision, the
        // action and its argument.
        send.accept(new ResearchActionPayload(menu.containerId, station.state().revision, ResearchDefinitions.revision(), "start", ANVIL.toString()));
        assertEquals("research.data_energistics.started", key(alice.receivedMessages().getLast()));
        // The last packet sent is a snapshot for this menu, listing the running project.
        var snapshot = (ResearchSnapshotPayload) PacketDistributor.drainSent().getLast().payload();
        assertEquals(menu.containerId, snapshot.containerId());
        assertEquals(ANVIL.toString(), snapshot.snapshot().getList("projects", Tag.TAG_COMPOUND).getCompound(0).getCompound("node").getString("id"));
        // Locked while the upgrade runs; an action against an old revision is refused.
        assertTrue(menu.quickMoveStack(alice, 0).isEmpty());
        // One below the station's current revision is refused as stale.
        send.accept(new ResearchActionPayload(menu.containerId, station.state().revision - 1, ResearchDefinitions.revision(), "cancel", ANVIL.toString()));
        assertEquals("research.data_energistics.stale", key(alice.receivedMessages().getLast()));
        // Zero revisions still succeed for a team action, so team actions skip the revision check.
        send.accept(new ResearchActionPayload(menu.containerId, 0, 0, "team_create", "Alpha"));
        assertEquals("research.data_energistics.team.created", key(alice.receivedMessages().getLast()));

        // One tick finishes the anvil upgrade and unlocks the target slot.
        server.tickServer(() -> true);
        assertFalse(menu.quickMoveStack(alice, 0).isEmpty());
        // Back to the first free main inventory slot: the plain string in the hotbar does not stack with it.
        assertTrue(ResearchAccess.hasUpgrade(alice.getInventory().getItem(9), ANVIL));
        PacketDistributor.drainSent();
        menu.broadcastChanges();
        // After the drain, broadcastChanges sends exactly one packet.
        assertEquals(1, PacketDistributor.drainSent().size());
    }
}
