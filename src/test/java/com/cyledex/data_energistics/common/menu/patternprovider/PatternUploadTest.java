/*
 * Tests how the grid's pattern providers are gathered into a synced list, grouped into rows and
 * ranked, how encoded patterns are pushed into their slots, and when the tracker asks for the list
 * to be rebuilt. Each test builds Provider block entities on one shared Grid through provider(),
 * which registers them as machines. list() then calls collectSyncedPatternProviders with the
 * test's ids and targets maps and a counter that hands out ids 1, 2, 3 and so on. The ids map
 * lives across list() calls within a test, so ids given out on the first call must come back on
 * later calls, and ids of providers that left the grid must be dropped. JUnit makes a new instance
 * per test, so grid, ids, targets and nextId start fresh each time, while the server is shared by
 * all tests.
 */
package com.cyledex.data_energistics.common.menu.patternprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.implementations.blockentities.PatternContainerGroup;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.IGrid;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.core.definitions.AEItems;
import appeng.helpers.patternprovider.PatternContainer;
import appeng.helpers.patternprovider.PatternProviderLogicHost;
import appeng.me.Grid;
import appeng.parts.encoding.EncodingMode;

import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu.SyncedPatternProviderList;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingRankingContext;
import com.cyledex.data_energistics.common.menu.patternprovider.PatternProviderSyncHelper.PatternUploadContext;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalPatternProviderCodec;
import com.cyledex.data_energistics.mixin.ae.ae2.accessor.AEBaseBlockEntityNameAccessor;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.Reference2LongOpenHashMap;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of listing, ranking and uploading to the grid's pattern providers. */
public class PatternUploadTest {
    /**
     * Only handed to the Provider constructor; its factory returns null, so this type must never
     * be asked to create a block entity.
     */
    static final BlockEntityType<Provider> TYPE = BlockEntityType.Builder.<Provider>of((pos, state) -> null).build(null);
    /**
     * INTERFACES carries a book icon and ASSEMBLERS no icon; the tests tell rows apart by these
     * two display names.
     */
    public static final PatternContainerGroup INTERFACES = new PatternContainerGroup(AEItemKey.of(Items.BOOK), Component.literal("Interfaces"), List.of());
    static final PatternContainerGroup ASSEMBLERS = new PatternContainerGroup(null, Component.literal("Assemblers"), List.of());
    static MinecraftServer server;

    /** A pattern provider block entity, as AE2's with the name accessor mixed in. */
    public static final class Provider extends AEBaseBlockEntity implements PatternProviderLogicHost, AEBaseBlockEntityNameAccessor {
        /**
         * Backing array of the terminal inventory; tests read slots[i] directly to see what an
         * upload wrote.
         */
        public final ItemStack[] slots;
        final PatternContainerGroup group;
        /**
         * Not final so a test can set it to null and detach the provider while it stays registered
         * in the Grid.
         */
        @Nullable IGrid grid;
        @Nullable Component customName;

        public Provider(Level level, BlockPos pos, int size, PatternContainerGroup group, IGrid grid) {
            super(TYPE, pos, Blocks.AIR.defaultBlockState());
            setLevel(level);
            this.slots = new ItemStack[size];
            // A new array holds nulls, and the inventory below hands slots out as they are, so
            // every slot must start as ItemStack.EMPTY.
            java.util.Arrays.fill(slots, ItemStack.EMPTY);
            this.group = group;
            this.grid = grid;
        }

        @Override
        public @Nullable IGrid getGrid() {
            return grid;
        }

        @Override
        public InternalInventory getTerminalPatternInventory() {
            // A new view is made on each call, but every view reads and writes the same slots
            // array, so nothing written through one is lost.
            return new InternalInventory() {
                @Override
                public int size() {
                    return slots.length;
                }

                @Override
                public ItemStack getStackInSlot(int slotIndex) {
                    return slots[slotIndex];
                }

                @Override
                public void setItemDirect(int slotIndex, ItemStack stack) {
                    slots[slotIndex] = stack;
                }
            };
        }

        @Override
        public PatternContainerGroup getTerminalGroup() {
            return group;
        }

        @Override
        public AEBaseBlockEntity getBlockEntity() {
            return this;
        }

        /**
         * The mixin setter and getCustomName share customName; null means the provider has no
         * custom name.
         */
        @Override
        public void dataEnergistics$setCustomName(@Nullable Component customName) {
            this.customName = customName;
        }

        @Override
        public @Nullable Component getCustomName() {
            return customName;
        }
    }

    final Grid grid = new Grid();
    /**
     * Maps each container, compared by reference, to its long id; the sync helper fills it and
     * findProviderLeafById looks ids up through it.
     */
    final Reference2LongOpenHashMap<PatternContainer> ids = new Reference2LongOpenHashMap<>();
    /**
     * Filled by the sync helper from a row id to that row's containers, and passed back in with
     * ids when looking up a leaf.
     */
    final Long2ObjectOpenHashMap<ObjectList<PatternContainer>> targets = new Long2ObjectOpenHashMap<>();
    /**
     * Starts at 0 and the supplier pre-increments it, so the first id handed out is 1.
     */
    long nextId;
    ServerPlayer player;

    @BeforeAll
    static void start(@TempDir Path world) throws Exception {
        // Runs once for the class, before the server that every test shares is built.
        StandInLoader.start(Dist.DEDICATED_SERVER);
        server = new MinecraftServer(world);
    }

    @BeforeEach
    void join() {
        // Clears packets still queued from an earlier test so they don't mix with this test's
        // sends.
        PacketDistributor.drainSent();
        player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Steve"), null);
    }

    /**
     * Each provider stands at y 64 with its x taken from the argument, so a provider made with x 2
     * is found at BlockPos(2, 64, 0); adding it to the grid is what makes it appear in list().
     */
    Provider provider(int x, int size, PatternContainerGroup group) {
        var provider = new Provider(server.overworld(), new BlockPos(x, 64, 0), size, group, grid);
        grid.addMachine(provider);
        return provider;
    }

    SyncedPatternProviderList list(@Nullable PatternEncodingRankingContext context, Object2LongOpenHashMap<String> counts) {
        // counts maps a provider digest to its upload count; a null context leaves the list
        // unranked.
        return PatternProviderSyncHelper.collectSyncedPatternProviders(player, null, grid, ids, targets, () -> ++nextId, context, counts);
    }

    /**
     * A processing pattern of 2 string into 1 of the given output; the same output gives equal
     * patterns, which the duplicate check relies on.
     */
    static ItemStack pattern(net.minecraft.world.item.Item output) {
        return PatternDetailsHelper.encodeProcessingPattern(
                List.of(new GenericStack(AEItemKey.of(Items.STRING), 2)), List.of(new GenericStack(AEItemKey.of(output), 1)));
    }

    /**
     * Turns a message into its translation key so it can be compared as a string; fails with
     * ClassCastException if the message is not a MutableComponent.
     */
    static String key(Component message) {
        return ((MutableComponent) message).getKey();
    }

    @Test
    void rowsAndLeavesAreRankedByUploadsOfTheRecipeTypeAndKeepTheirIds() {
        var assembler = provider(0, 9, ASSEMBLERS);
        var quiet = provider(1, 9, INTERFACES);
        var busy = provider(2, 9, INTERFACES);
        var context = PatternEncodingRankingContext.of(net.minecraft.resources.ResourceLocation.parse("minecraft:smelting"));
        var counts = new Object2LongOpenHashMap<String>();
        // Only busy gets uploads, 3 of them under its digest; the other two have no entry, so they
        // count as 0.
        counts.put(PatternProviderSyncHelper.providerDigest(busy), 3);

        var list = list(context, counts);
        assertEquals(context, list.rankingContext());
        // Interfaces comes first although Assemblers sorts first by name, because its row holds
        // the provider with uploads.
        assertEquals(List.of("Interfaces", "Assemblers"), list.providers().stream().map(row -> row.displayName().getString()).toList());
        var interfaces = list.providers().getFirst();
        // Within the row, busy with 3 uploads goes before quiet with 0.
        assertEquals(List.of(ids.getLong(busy), ids.getLong(quiet)), interfaces.leaves().stream().map(leaf -> leaf.id()).toList());
        // The row keeps quiet's id rather than the first leaf's, so ranking that moves busy to the
        // front does not change the row's id.
        assertEquals(ids.getLong(quiet), interfaces.id());
        // A leaf's location is its provider's block position; busy was made at x 2.
        assertEquals(new BlockPos(2, 64, 0), interfaces.leaves().getFirst().location().blockPos());

        // Without counts the rows go by name; ids stay as handed out.
        var unranked = list(null, new Object2LongOpenHashMap<>());
        assertEquals(List.of("Assemblers", "Interfaces"), unranked.providers().stream().map(row -> row.displayName().getString()).toList());
        assertEquals(interfaces.id(), unranked.providers().get(1).id());

        // The player terminal carries the list in its snapshots as bytes; they must be read to the end.
        var bytes = TerminalPatternProviderCodec.encode(list, RegistryAccess.EMPTY);
        // Encoding and then decoding must give back an equal list.
        assertEquals(list, TerminalPatternProviderCodec.decode(bytes, RegistryAccess.EMPTY));
        // An empty byte array decodes to the EMPTY list instead of failing.
        assertEquals(SyncedPatternProviderList.EMPTY, TerminalPatternProviderCodec.decode(new byte[0], RegistryAccess.EMPTY));
        // One extra zero byte after a valid encoding must be refused with
        // IllegalArgumentException.
        var trailing = java.util.Arrays.copyOf(bytes, bytes.length + 1);
        assertThrows(IllegalArgumentException.class, () -> TerminalPatternProviderCodec.decode(trailing, RegistryAccess.EMPTY));

        // The assembler's id looked up under the Interfaces row finds nothing, since the assembler
        // is a leaf of the other row.
        assertNull(PatternProviderSyncHelper.findProviderLeafById(ids, targets, interfaces.id(), ids.getLong(assembler)));
    }

    @Test
    void duplicatesFullAndDetachedProvidersAndNonPatternsAreRefused() {
        var provider = provider(0, 1, INTERFACES);
        var detached = provider(1, 1, INTERFACES);
        // detached stays among the Grid's machines but reports no grid, so uploads must skip it.
        detached.grid = null;
        var context = new PatternUploadContext(player, EncodingMode.PROCESSING, null, null);
        // detached comes first, so the upload must pass over it to reach provider.
        var both = ObjectList.<PatternContainer>of(detached, provider);

        // Two copies of one pattern: provider's single slot takes one and the other comes back as
        // remainder; detached stays empty.
        var first = PatternProviderSyncHelper.transferEncodedPatternToProvidersChecked(both, pattern(Items.BUCKET).copyWithCount(2), context);
        assertSame(provider, first.committedTarget());
        assertEquals(1, first.remainder().getCount());
        assertTrue(detached.slots[0].isEmpty());

        // The same pattern is already in provider's slot, so it counts as a duplicate, which is
        // neither a transfer nor a rejection.
        var duplicate = PatternProviderSyncHelper.transferEncodedPatternToProvidersChecked(both, pattern(Items.BUCKET), context);
        assertTrue(duplicate.duplicateFound());
        assertFalse(duplicate.transferred() || duplicate.rejected());

        // A new pattern finds provider full and detached off the grid, so it is rejected with the
        // target_unavailable message and no warning.
        var full = PatternProviderSyncHelper.transferEncodedPatternToProvidersChecked(both, pattern(Items.BOOK), context);
        assertEquals("message.data_energistics.pattern_provider.target_unavailable", key(full.rejectionMessageOrThrow()));
        assertFalse(full.transferred() || full.hasWarning());

        // A blank pattern holds no encoding and is rejected before anything is written.
        var blank = PatternProviderSyncHelper.transferEncodedPatternToProvidersChecked(ObjectList.of(detached), AEItems.BLANK_PATTERN.stack(), context);
        assertTrue(blank.rejected());
        assertTrue(detached.slots[0].isEmpty());

        // A provider that left the grid drops out of the list and its id is forgotten.
        grid.removeMachine(detached);
        // Rebuilding the list is what prunes ids of providers no longer on the grid.
        list(null, new Object2LongOpenHashMap<>());
        assertFalse(ids.containsKey(detached));
    }

    @Test
    void listIsRebuiltWhenProvidersPatternOrContextChangeOrASecondPassed() {
        var tracker = new PatternProviderSyncTracker();
        // Version of the grid while it still has no providers; later captures differ once a
        // provider is added.
        var before = PatternProviderSyncTracker.capturePublicationVersion(grid);
        // A new tracker has recorded nothing, so it always needs a refresh.
        assertTrue(tracker.needsRefresh(before, 100, null, null));
        tracker.refreshed(before, 100, null, null);
        // Tick 119 is 19 ticks after 100 with nothing changed, so no refresh; at tick 120, 20
        // ticks later, the list is rebuilt.
        assertFalse(tracker.needsRefresh(PatternProviderSyncTracker.capturePublicationVersion(grid), 119, null, null));
        assertTrue(tracker.needsRefresh(before, 120, null, null));
        // The recorded pattern was null, so any pattern key forces a refresh.
        assertTrue(tracker.needsRefresh(before, 101, null, AEItemKey.of(pattern(Items.BUCKET))));
        assertTrue(tracker.needsRefresh(before, 101, PatternEncodingRankingContext.of(net.minecraft.resources.ResourceLocation.parse("a:b")), null));
        // Adding a provider changes the grid's version, which alone forces a refresh.
        provider(0, 1, INTERFACES);
        assertTrue(tracker.needsRefresh(PatternProviderSyncTracker.capturePublicationVersion(grid), 101, null, null));
        // clear forgets the recorded state, so even the values recorded at tick 100 now need a
        // refresh at tick 101.
        tracker.clear();
        assertTrue(tracker.needsRefresh(before, 101, null, null));
    }
}
