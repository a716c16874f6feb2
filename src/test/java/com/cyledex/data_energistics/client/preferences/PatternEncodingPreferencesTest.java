/*
 * Tests that preference snapshots travel between a client and a server encoding-terminal menu, and
 * that the client preference file keeps what is written to it. The first test gives a server
 * player and a client player their own TermMenu and seeds one recorded upload. It then sends
 * snapshots, and `deliver` moves each queued payload through its stream codec to the handler on
 * the other side. It checks that only one snapshot is in flight at a time, that each one is
 * acknowledged by revision, and that stale or foreign snapshots are refused. The second test
 * checks that session counts only rise, that negative counts are rejected, and that panel and
 * upload data survive reloading the file.
 */
package com.cyledex.data_energistics.client.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEItemKey;
import appeng.helpers.IPatternTerminalLogicHost;
import appeng.menu.me.items.PatternEncodingTermMenu;
import appeng.parts.encoding.PatternEncodingLogic;

import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreferenceMenu;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreferenceSession;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingRankingContext;
import com.cyledex.data_energistics.common.network.packets.patternencoding.PatternEncodingPreferencesAckPayload;
import com.cyledex.data_energistics.common.network.packets.patternencoding.PatternEncodingPreferencesSyncPayload;
import com.cyledex.data_energistics.common.network.packets.patternencoding.PatternUploadSource;
import com.cyledex.data_energistics.common.network.packets.patternencoding.PatternUploadSucceededPayload;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Preference snapshots go from the encoding terminal's client to the server and come back acknowledged. */
public class PatternEncodingPreferencesTest {
    /**
     * The smelting recipe type is the ranking context. DIGEST is used both in the recorded upload
     * and in the synced leaf, so the server can credit that upload to the leaf.
     */
    static final PatternEncodingRankingContext SMELTING = PatternEncodingRankingContext.of(ResourceLocation.parse("minecraft:smelting"));
    static final String DIGEST = "0123456789abcdef";

    /**
     * Because the field is static, JUnit creates this directory once for the class. It serves as
     * the game directory, so the client preference files are written here, `panel.json` included.
     */
    @TempDir
    static Path gameDir;

    /** AE2's encoding terminal menu as the menu mixin makes it: a preference session and the synced provider list. */
    public static class TermMenu extends PatternEncodingTermMenu implements PatternEncodingPreferenceMenu, PatternEncodingPreviewMenu {
        /**
         * Starts as EMPTY. The first test replaces it with one provider group holding one leaf
         * before the client menu is initialised.
         */
        SyncedPatternProviderList state = SyncedPatternProviderList.EMPTY;

        TermMenu(Player player) {
            this(player, PatternEncodingLogic::new);
        }

        public TermMenu(Player player, IPatternTerminalLogicHost host) {
            // 3 is the container id. The server's acknowledgements carry it as their first field,
            // as in `AckPayload(3, 1)`.
            super(3, player.getInventory(), host);
        }

        @Override
        public PatternEncodingPreferenceSession data_energistics$getPreferenceSession() {
            return PatternEncodingPreferenceSession.forMenu(this);
        }

        @Override
        public SyncedPatternProviderList data_energistics$getSyncedPatternProviderState() {
            return state;
        }

        @Override
        public @Nullable AEItemKey data_energistics$getEncodedPatternDefinition() {
            // Returns null: none of these tests encodes a pattern.
            return null;
        }

        @Override
        public void data_energistics$transferEncodedPatternToProvider(long groupId) {
        }

        @Override
        public void data_energistics$transferEncodedPatternToProviderLeaf(long groupId, long leafId) {
        }

        @Override
        public void data_energistics$renamePatternProvider(long groupId, String name) {
        }

        @Override
        public void data_energistics$renamePatternProviderLeaf(long groupId, long leafId, String name) {
        }

        @Override
        public void data_energistics$openPatternProviderMenu(long groupId) {
        }

        @Override
        public void data_energistics$openPatternProviderLeafMenu(long groupId, long leafId) {
        }
    }

    static @Nullable String previousGameDir;

    @BeforeAll
    static void start() throws Exception {
        // setProperty returns the value it replaced. That value is kept for restoreGameDir. The
        // property has to be set before the client starts so the loader picks up the temporary
        // directory.
        previousGameDir = System.setProperty("fml.gameDir", gameDir.toString());
        StandInLoader.start(Dist.CLIENT);
    }

    @AfterAll
    static void restoreGameDir() {
        // System.setProperty throws on a null value, so a property that was absent before is
        // cleared instead.
        if (previousGameDir == null) System.clearProperty("fml.gameDir");
        else System.setProperty("fml.gameDir", previousGameDir);
    }

    /** Carries each payload sent over the wire to the handler DEPayloads registers for it; returns what was carried. */
    static List<CustomPacketPayload> deliver(ServerPlayer server, LocalPlayer client) {
        // drainSent empties the outgoing queue. A payload that a handler sends during this loop,
        // such as an ack, is only carried by the next call.
        List<CustomPacketPayload> carried = new ArrayList<>();
        for (var sent : PacketDistributor.drainSent()) {
            // Each payload gets a fresh buffer and is encoded and then decoded. The handler
            // therefore sees only what survives the wire format, not the original object.
            var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
            switch (sent.payload()) {
                case PatternEncodingPreferencesSyncPayload sync -> {
                    PatternEncodingPreferencesSyncPayload.STREAM_CODEC.encode(buffer, sync);
                    var copy = PatternEncodingPreferencesSyncPayload.STREAM_CODEC.decode(buffer);
                    carried.add(copy);
                    // Sync payloads run on the server with the server player's context. Acks below
                    // run on the client.
                    PatternEncodingPreferencesSyncPayload.handle(copy, PayloadRegistrar.directContext(server));
                }
                case PatternEncodingPreferencesAckPayload ack -> {
                    PatternEncodingPreferencesAckPayload.STREAM_CODEC.encode(buffer, ack);
                    var copy = PatternEncodingPreferencesAckPayload.STREAM_CODEC.decode(buffer);
                    carried.add(copy);
                    PatternEncodingPreferencesAckPayload.handle(copy, PayloadRegistrar.directContext(client));
                }
                // Any other payload type fails the test, so an unexpected send cannot pass
                // unnoticed.
                default -> throw new AssertionError("Unexpected payload " + sent.payload());
            }
        }
        return carried;
    }

    @Test
    void snapshotsAreSyncedOneAtATimeAndAcknowledged() {
        var server = new ServerPlayer(new GameProfile(UUID.randomUUID(), "Steve"));
        // The client is built from the server player's profile, so both ends stand for the same
        // player.
        var client = new LocalPlayer(server.getGameProfile());
        var serverMenu = new TermMenu(server);
        var clientMenu = new TermMenu(client);
        server.containerMenu = serverMenu;
        client.containerMenu = clientMenu;
        // Discards whatever was queued while the menus were opened, so the first deliver sees only
        // the snapshot.
        PacketDistributor.drainSent();

        // An earlier upload told this client that a smelting pattern went to the provider DIGEST.
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
        // Records one smelting upload to DIGEST on the client. That single upload is the count of
        // 1 the server reads later.
        PatternUploadSucceededPayload.STREAM_CODEC.encode(buffer,
                new PatternUploadSucceededPayload(Optional.of(SMELTING.recipeTypeId()), DIGEST, PatternUploadSource.DATA_ENERGISTICS));
        PatternUploadSucceededPayload.handle(PatternUploadSucceededPayload.STREAM_CODEC.decode(buffer), PayloadRegistrar.directContext(client));

        // The client session takes the smelting context, so the snapshot it builds carries
        // smelting counts.
        clientMenu.data_energistics$getPreferenceSession().setRecipeContext(SMELTING, null);
        // The leaf has id 7, the same id as its group, and carries DIGEST. This ties it to the
        // recorded upload.
        var leaf = new PatternEncodingPreviewMenu.SyncedPatternProviderLeaf(7, Component.literal("Furnaces"), ResourceLocation.parse("minecraft:book"),
                0, 9, true, true, new PatternEncodingPreviewMenu.ProviderLocation(ResourceLocation.parse("minecraft:overworld"), BlockPos.ZERO), DIGEST);
        clientMenu.state = new PatternEncodingPreviewMenu.SyncedPatternProviderList(List.of(new PatternEncodingPreviewMenu.SyncedPatternProvider(
                7, Component.literal("Furnaces"), ResourceLocation.parse("minecraft:book"), 0, 9, true, List.of(leaf), null)), SMELTING);

        PatternEncodingPreferencesClient.initializeMenu(clientMenu);
        // Only one sync payload reaches the wire from the calls up to sendSnapshot, and it already
        // carries the disabled pattern source.
        PatternEncodingPreferencesClient.setPatternSourceEnabled(clientMenu, false);
        // A second snapshot waits for the first to be acknowledged.
        PatternEncodingPreferencesClient.sendSnapshot(clientMenu);
        var carried = deliver(server, client);
        assertEquals(1, carried.size());
        var session = serverMenu.data_energistics$getPreferenceSession();
        assertFalse(session.patternSourceEnabled());
        // leafCounts answers for the current context, so the server session is switched to
        // smelting before it is read.
        session.setRecipeContext(SMELTING, null);
        assertEquals(1, session.leafCounts().getLong(DIGEST));

        // The ack was queued while the first deliver ran, so this deliver carries it: container 3,
        // revision 1.
        assertEquals(List.of(new PatternEncodingPreferencesAckPayload(3, 1)), deliver(server, client));
        // Once revision 1 is acknowledged, the held snapshot can go out. It is numbered revision
        // 2.
        PatternEncodingPreferencesClient.flushDeferredSnapshot(clientMenu);
        var second = deliver(server, client);
        assertEquals(2, ((PatternEncodingPreferencesSyncPayload) second.getFirst()).revision());
        assertEquals(List.of(new PatternEncodingPreferencesAckPayload(3, 2)), deliver(server, client));

        // A late copy of the first snapshot, and one for another menu, are not taken.
        var stale = (PatternEncodingPreferencesSyncPayload) carried.getFirst();
        // Revision 1 arrives after revision 2 was accepted. It is ignored and no ack is sent.
        PatternEncodingPreferencesSyncPayload.handle(stale, PayloadRegistrar.directContext(server));
        // Container id 4 does not match the open menu's id of 3, so even revision 9 is refused.
        PatternEncodingPreferencesSyncPayload.handle(new PatternEncodingPreferencesSyncPayload(4, 9, true, Optional.empty(), List.of()),
                PayloadRegistrar.directContext(server));
        // Neither refused payload led to an ack, and the session stays at revision 2.
        assertTrue(PacketDistributor.drainSent().isEmpty());
        assertEquals(2, session.revision());
    }

    @Test
    void snapshotsCannotLowerCountsAndTheClientFileKeepsThePanel() {
        // A plain Object is enough as the key here, since applySnapshot needs no real menu.
        var session = PatternEncodingPreferenceSession.forMenu(new Object());
        var clicks = new Object2LongOpenHashMap<String>();
        clicks.put(DIGEST, 4);
        assertTrue(session.applySnapshot(1, true, SMELTING, clicks));
        clicks.put(DIGEST, 2);
        // Revision 2 is accepted, but its count of 2 does not replace the earlier 4. The stored
        // count stays at the higher value of 4.
        assertTrue(session.applySnapshot(2, true, SMELTING, clicks));
        session.setRecipeContext(SMELTING, null);
        assertEquals(4, session.leafCounts().getLong(DIGEST));
        clicks.put(DIGEST, -1);
        // A negative count is rejected with an exception rather than a false return.
        assertThrows(IllegalArgumentException.class, () -> session.applySnapshot(3, true, SMELTING, clicks));

        var file = gameDir.resolve("panel.json");
        var preferences = PatternEncodingClientPreferencesAccess.load(file);
        // The x of 1.5 comes back as 1 after reloading, while y and the size are kept as given.
        preferences.setPanel(1.5F, 0.25F, 120, 160);
        preferences.recordUpload(null, DIGEST);
        // A second load reads the file freshly. Seeing the panel and the upload here shows both
        // were written without an explicit save.
        var reloaded = PatternEncodingClientPreferencesAccess.load(file);
        assertEquals(new PatternEncodingClientPreferencesAccess.PanelPosition(1, 0.25F), reloaded.position().orElseThrow());
        assertEquals(new PatternEncodingClientPreferencesAccess.PanelSize(120, 160), reloaded.size().orElseThrow());
        // Statistics are limited to the requested digests. Only DIGEST has a record, so "other"
        // adds nothing and the size is 1.
        assertEquals(1, reloaded.statistics(null, java.util.Set.of(DIGEST, "other")).size());
        // The upload was recorded with a null context, so it is not counted under smelting.
        assertTrue(reloaded.statistics(SMELTING, java.util.Set.of(DIGEST)).isEmpty());
    }
}
