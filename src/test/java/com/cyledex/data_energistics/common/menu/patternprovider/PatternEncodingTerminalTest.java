/*
 * Drives AE2's pattern encoding terminal menu with the mod's added calls for uploading encoded
 * patterns to the grid's pattern providers. Each test gets a server player and a menu over a
 * terminal part whose node reports the test's grid, or no grid once connected is null. Providers
 * from PatternUploadTest are registered on the grid with a slot count and group. broadcast replays
 * the injected broadcastChanges handler by reflection to refresh the synced provider rows and
 * return them. Tests then upload, rename and open providers, move blank patterns between cursor
 * and network, and record recipe references on encode.
 */
package com.cyledex.data_energistics.common.menu.patternprovider;

import static com.cyledex.data_energistics.common.menu.patternprovider.PatternUploadTest.ASSEMBLERS;
import static com.cyledex.data_energistics.common.menu.patternprovider.PatternUploadTest.INTERFACES;
import static com.cyledex.data_energistics.common.menu.patternprovider.PatternUploadTest.key;
import static com.cyledex.data_energistics.common.menu.patternprovider.PatternUploadTest.pattern;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import appeng.helpers.IPatternTerminalLogicHost;
import appeng.me.Grid;
import appeng.menu.implementations.PatternProviderMenu;
import appeng.menu.locator.MenuLocators;
import appeng.menu.me.items.PatternEncodingTermMenu;
import appeng.parts.encoding.EncodingMode;
import appeng.parts.encoding.PatternEncodingLogic;

import com.cyledex.data_energistics.common.crafting.pattern.EncodedPatternRecipeReference;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreferenceSession;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu.SyncedPatternProvider;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingRankingContext;
import com.cyledex.data_energistics.common.network.packets.patternencoding.PatternUploadSucceededPayload;
import com.cyledex.data_energistics.mixin.AppliedMixin;
import com.cyledex.data_energistics.mixin.ae.ae2.menu.patternencoding.PatternEncodingTermMenuMixin;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * AE2's pattern encoding terminal with the menu mixin: a part on a grid, its menu on the server.
 * No stand-in applies mixins, so the menu is the mixin class itself, and broadcastChanges is
 * played by calling the handler the mixin injects there.
 */
class PatternEncodingTerminalTest {
    /**
     * Static, so the one server built in start is shared by every test, while grid, logic and menu
     * are new for each test.
     */
    static MinecraftServer server;
    /**
     * JUnit creates a new instance for each test, so every test starts with an empty grid and
     * empty encoding logic.
     */
    final Grid grid = new Grid();
    final PatternEncodingLogic logic = new PatternEncodingLogic();
    /**
     * The node in open reads this on every call, so setting it to null during a test takes the
     * terminal off the grid.
     */
    @Nullable IGrid connected = grid;
    ServerPlayer player;
    PatternEncodingTermMenuMixin menu;
    TerminalPart part;

    /** The terminal part: it encodes through its logic and acts on the grid through its node. */
    interface TerminalPart extends IPatternTerminalLogicHost, IActionHost {
    }

    @BeforeAll
    static void start(@TempDir Path world) throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        server = new MinecraftServer(world);
    }

    @BeforeEach
    void open() {
        // The server is shared, so packets left over from earlier tests are cleared first.
        PacketDistributor.drainSent();
        player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Steve"), null);
        IGridNode node = new IGridNode() {
            @Override
            public @Nullable IGrid getGrid() {
                return connected;
            }

            @Override
            public boolean isOnline() {
                // Online exactly while a grid is connected.
                return connected != null;
            }

            @Override
            public int getOwningPlayerId() {
                return 0;
            }
        };
        part = new TerminalPart() {
            @Override
            public PatternEncodingLogic getLogic() {
                return logic;
            }

            @Override
            public IGridNode getActionableNode() {
                return node;
            }
        };
        // Container id 4; the empty body makes an anonymous subclass of the mixin class.
        menu = new PatternEncodingTermMenuMixin(PatternEncodingTermMenu.TYPE, 4, player.getInventory(), part) {
        };
        // Set as the player's open menu, so a call that opens another menu replaces it there, as
        // the open check relies on.
        player.containerMenu = menu;
    }

    /**
     * x spaces providers one block apart along a row at y 64; registering each one on the grid is
     * what lets broadcast find it.
     */
    PatternUploadTest.Provider provider(int x, int size, appeng.api.implementations.blockentities.PatternContainerGroup group) {
        var provider = new PatternUploadTest.Provider(server.overworld(), new BlockPos(x, 64, 0), size, group, grid);
        grid.addMachine(provider);
        return provider;
    }

    List<SyncedPatternProvider> broadcast() throws ReflectiveOperationException {
        // The handler is a private method of the mixin class, so it is looked up by name and made
        // accessible; renaming it makes this throw NoSuchMethodException.
        var handler = PatternEncodingTermMenuMixin.class.getDeclaredMethod("dataEnergistics$refreshProviders", CallbackInfo.class);
        handler.setAccessible(true);
        // A non-cancellable CallbackInfo named for broadcastChanges, as the injected call would
        // receive.
        handler.invoke(menu, new CallbackInfo("broadcastChanges", false));
        return menu.data_energistics$getSyncedPatternProviderState().providers();
    }

    @Test
    void encodedPatternIsUploadedToTheChosenProviderAndTheClientIsTold() throws Exception {
        provider(0, 9, ASSEMBLERS);
        // Two one-slot interface providers make up the second row after the nine-slot assembler
        // row, so each leaf holds one pattern.
        var first = provider(1, 1, INTERFACES);
        var second = provider(2, 1, INTERFACES);
        logic.setMode(EncodingMode.PROCESSING);
        logic.getEncodedPatternInv().setItemDirect(0, pattern(Items.BUCKET));
        // Index 1 is the interfaces row, after the assemblers row at 0, while no upload has yet
        // changed the order.
        var interfaces = broadcast().get(1);
        assertTrue(menu.data_energistics$isUploadEnabled());
        assertEquals("Interfaces", interfaces.displayName().getString());
        assertEquals(AEItemKey.of(pattern(Items.BUCKET)), menu.data_energistics$getEncodedPatternDefinition());

        // Leaf index 1 is the second interface provider, so the pattern must land there and not in
        // the first.
        menu.data_energistics$transferEncodedPatternToProviderLeaf(interfaces.id(), interfaces.leaves().get(1).id());
        assertEquals(AEItemKey.of(pattern(Items.BUCKET)), AEItemKey.of(second.slots[0]));
        assertTrue(first.slots[0].isEmpty());
        // The encoded slot is emptied: the pattern was moved, not copied.
        assertTrue(logic.getEncodedPatternInv().getStackInSlot(0).isEmpty());
        var sent = PacketDistributor.drainSent();
        assertSame(player, sent.getFirst().target());
        // The digest sent matches the receiving provider's digest, so the client can tell which
        // provider took the pattern.
        assertEquals(PatternProviderSyncHelper.providerDigest(second), ((PatternUploadSucceededPayload) sent.getFirst().payload()).providerDigest());
        // The upload counts for ranking: the row now comes first, its leaf that took the pattern too.
        var ranked = broadcast().getFirst();
        assertEquals(interfaces.id(), ranked.id());
        assertEquals(1, ranked.usedPatternSlotCount());
        assertEquals(interfaces.leaves().get(1).id(), ranked.leaves().getFirst().id());

        // The same pattern again is a duplicate: the encoded copy turns back into a blank pattern.
        logic.getEncodedPatternInv().setItemDirect(0, pattern(Items.BUCKET));
        // Uploading to the whole row lets the menu choose the provider; the pattern the second
        // provider already holds is found as a duplicate.
        menu.data_energistics$transferEncodedPatternToProvider(interfaces.id());
        assertTrue(AEItems.BLANK_PATTERN.is(logic.getEncodedPatternInv().getStackInSlot(0)));
        // The duplicate was not placed in the free first provider either.
        assertTrue(first.slots[0].isEmpty());
        // Another pattern fills the last free slot; a third finds the row full.
        logic.getEncodedPatternInv().setItemDirect(0, pattern(Items.BOOK));
        // BOOK fills first's single slot, the row's last free slot.
        menu.data_energistics$transferEncodedPatternToProvider(interfaces.id());
        logic.getEncodedPatternInv().setItemDirect(0, pattern(Items.ENCHANTED_BOOK));
        menu.data_energistics$transferEncodedPatternToProvider(interfaces.id());
        // The third pattern stays in the encoded slot because the row is full.
        assertFalse(logic.getEncodedPatternInv().getStackInSlot(0).isEmpty());
        // Each refusal sends the player one message, checked in order by translation key.
        assertEquals(List.of("message.data_energistics.pattern_provider.duplicate_cleared",
                        "message.data_energistics.pattern_provider.target_unavailable"),
                player.receivedMessages().stream().map(PatternUploadTest::key).toList());
    }

    @Test
    void providerListIsSyncedRenamedAndOpened() throws Exception {
        var furnace = provider(0, 9, INTERFACES);
        var row = broadcast().getFirst();
        assertEquals(9, row.patternSlotCount());
        assertTrue(row.renameable());

        // Renaming the leaf renames the provider's block entity, which its custom name shows
        // below.
        menu.data_energistics$renamePatternProviderLeaf(row.id(), row.leaves().getFirst().id(), "Furnace");
        assertEquals("Furnace", broadcast().getFirst().leaves().getFirst().displayName().getString());
        // A 51-character name is rejected, so the earlier name stays.
        menu.data_energistics$renamePatternProvider(row.id(), "x".repeat(51));
        assertEquals(Component.literal("Furnace"), furnace.getCustomName());

        menu.data_energistics$openPatternProviderMenu(row.id());
        var opened = assertInstanceOf(PatternProviderMenu.class, player.containerMenu);
        // The new menu is located at the furnace provider's block entity.
        assertEquals(MenuLocators.forBlockEntity(furnace), opened.getLocator());

        // Off the grid the list empties and nothing can be uploaded.
        connected = null;
        // broadcast runs again after disconnecting, so the list is rebuilt without a grid.
        assertTrue(broadcast().isEmpty());
        assertFalse(menu.data_energistics$isUploadEnabled());
        assertFalse(menu.data_energistics$usesNetworkBackedBlankPatternSlot());
    }

    @Test
    void blankPatternSlotTakesAndReturnsTheNetworksBlankPatterns() throws Exception {
        var blank = AEItemKey.of(AEItems.BLANK_PATTERN);
        var storage = grid.getStorageService().getInventory();
        // 70 blank patterns, more than one stack of 64, so the pickup limit shows.
        storage.insert(blank, 70, Actionable.MODULATE, IActionSource.empty());
        broadcast();
        assertTrue(menu.data_energistics$usesNetworkBackedBlankPatternSlot());

        // Pickup fills the cursor to a full stack of 64; a second pickup leaves it at 64.
        menu.data_energistics$pickupBlankPatterns(false);
        assertEquals(64, menu.getCarried().getCount());
        menu.data_energistics$pickupBlankPatterns(false);
        assertEquals(64, menu.getCarried().getCount());
        // true deposits a single pattern (64 − 1 = 63); false then deposits the rest.
        menu.data_energistics$depositCarriedBlankPatterns(true);
        assertEquals(63, menu.getCarried().getCount());
        menu.data_energistics$depositCarriedBlankPatterns(false);
        assertTrue(menu.getCarried().isEmpty());
        // All 70 are back in storage, so the round trip lost or duplicated nothing.
        assertEquals(70, storage.extract(blank, Long.MAX_VALUE, Actionable.SIMULATE, IActionSource.empty()));

        menu.setCarried(new ItemStack(Items.BOOK));
        // A non-pattern item on the cursor is not deposited and stays held.
        menu.data_energistics$depositCarriedBlankPatterns(false);
        assertEquals(new ItemStack(Items.BOOK).getItem(), menu.getCarried().getItem());
    }

    @Test
    void aProcessingPatternEncodedHereRecordsItsRecipeTypeWhileTheSwitchIsOn() throws Throwable {
        // AE2's own menu with the mixin applied; its encode runs, then the handler the mixin injects at its end.
        var applied = new AppliedMixin(PatternEncodingTermMenuMixin.class, PatternEncodingTermMenu.class,
                int.class, Inventory.class, IPatternTerminalLogicHost.class);
        // Container id 5, over the same terminal part and logic, so whatever is written to logic
        // feeds this menu.
        PatternEncodingTermMenu encoding = applied.create(5, player.getInventory(), part);
        // The preference session belongs to this menu; the recipe context set on it is what the
        // encode handler records.
        var session = PatternEncodingPreferenceSession.forMenu(encoding);
        var smelting = ResourceLocation.withDefaultNamespace("smelting");
        var recipe = ResourceLocation.withDefaultNamespace("enchanted_book");
        // Smelting becomes the ranking context and enchanted_book the recipe id; both must come
        // back on the encoded pattern.
        session.setRecipeContext(PatternEncodingRankingContext.of(smelting), recipe);
        logic.setMode(EncodingMode.PROCESSING);
        logic.getEncodedInputInv().setStack(0, new GenericStack(AEItemKey.of(Items.BOOK), 1));
        logic.getEncodedOutputInv().setStack(0, new GenericStack(AEItemKey.of(Items.ENCHANTED_BOOK), 1));
        // A blank pattern in its slot is what encode turns into the encoded pattern.
        logic.getBlankPatternInv().setItemDirect(0, AEItems.BLANK_PATTERN.stack(1));

        var slot = logic.getEncodedPatternInv();
        encoding.encode();
        // After the handler runs, the encoded pattern in slot carries both ids.
        applied.call("dataEnergistics$recordRecipe", encoding, new CallbackInfo("encode", false));
        assertEquals(new EncodedPatternRecipeReference(smelting, recipe), EncodedPatternRecipeReference.get(slot.getStackInSlot(0)));
        // Switched off, the pattern encoded again names neither.
        session.setPatternSourceEnabled(false);
        // The pattern encoded again replaces the one in the slot.
        encoding.encode();
        applied.call("dataEnergistics$recordRecipe", encoding, new CallbackInfo("encode", false));
        assertNull(EncodedPatternRecipeReference.get(slot.getStackInSlot(0)));
        // The processing recipe id is gone as well, not only the combined reference.
        assertNull(EncodedPatternRecipeReference.getProcessingRecipeId(slot.getStackInSlot(0)));
    }
}
