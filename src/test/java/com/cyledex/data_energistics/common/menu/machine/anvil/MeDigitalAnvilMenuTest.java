/*
 * Exercises the ME digital anvil's menu from end to end. The anvil is placed on stone, its node is
 * wired to a grid stocked with 100,000 AE and 1000 experience, and a server player opens the menu
 * by right-clicking it. Tests fill the left and right slots, click or shift-click the output, and
 * read what was paid from the grid's energy and experience storage. Actions reach the menu either
 * directly through action or as a client request that is encoded, decoded and handled. Changes
 * come back as snapshot payloads, collected from the outgoing packet queue.
 */
package com.cyledex.data_energistics.common.menu.machine.anvil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.me.Grid;
import appeng.me.ManagedGridNode;

import com.cyledex.data_energistics.common.anvil.DigitalAnvilUpgrade;
import com.cyledex.data_energistics.common.blockentity.machine.anvil.MeDigitalAnvilBlockEntity;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.data.DEMenus;
import com.cyledex.data_energistics.common.network.packets.anvil.DigitalAnvilActionPayload;
import com.cyledex.data_energistics.common.network.packets.anvil.DigitalAnvilSnapshotPayload;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.integration.ae.ae2.key.ExperienceKey;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The anvil's menu opened by a right-click in the started mod, paid from its grid, with a client copy beside it. */
class MeDigitalAnvilMenuTest {
    static final BlockPos POS = new BlockPos(0, 1, 0);
    /**
     * A plain item whose only role is to be SWORD's repair material.
     */
    static final Item INGOT = new Item(new Item.Properties());
    /**
     * A 100-durability item that only INGOT repairs, so the anvil's repair path can be exercised
     * without vanilla tools.
     */
    static final Item SWORD = new Item(new Item.Properties().durability(100)) {
        @Override
        public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
            return repairCandidate.is(INGOT);
        }
    };

    ServerLevel level;
    MeDigitalAnvilBlockEntity host;
    Grid grid;
    ServerPlayer player;
    MeDigitalAnvilMenu menu;

    @TempDir
    static Path world;

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.CLIENT);
    }

    @BeforeEach
    void openOnAStockedGrid() {
        var server = new MinecraftServer(world);
        level = server.overworld();
        level.setBlock(POS.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(POS, DEBlocks.ME_DIGITAL_ANVIL.get().defaultBlockState(), 3);
        host = assertInstanceOf(MeDigitalAnvilBlockEntity.class, level.getBlockEntity(POS));
        grid = new Grid();
        // 100,000 AE and 1000 experience points are the budgets the payment checks subtract from.
        grid.getEnergyService().injectPower(100_000, Actionable.MODULATE);
        grid.getStorageService().getInventory().insert(ExperienceKey.of(), 1000, Actionable.MODULATE, IActionSource.ofMachine(host));
        ((ManagedGridNode) host.getMainNode()).connect(grid);
        player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Steve"), null);
        // Right-clicking the anvil's top face opens its menu for the player, which the next line
        // reads back from player.containerMenu.
        level.getBlockState(POS).useWithoutItem(level, player, new BlockHitResult(POS.getCenter(), Direction.UP, POS, false));
        menu = assertInstanceOf(MeDigitalAnvilMenu.class, player.containerMenu);
        // Opening the menu sends packets; discarding them here lets snapshots treat everything
        // left in the queue as a snapshot payload.
        PacketDistributor.drainSent();
    }

    /**
     * Round-trips a payload through its codec into a new buffer with empty registries. Handlers
     * therefore receive only what the codec actually writes and reads, as over a real connection.
     */
    static <T> T overTheWire(T payload, StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
        codec.encode(buffer, payload);
        return codec.decode(buffer);
    }

    List<DigitalAnvilSnapshotPayload> snapshots() {
        // Empties the sent queue and casts every entry, so it throws ClassCastException if
        // anything other than a snapshot was sent since the last drain.
        return PacketDistributor.drainSent().stream().map(sent -> (DigitalAnvilSnapshotPayload) sent.payload()).toList();
    }

    /**
     * Walks the UI tree depth first and gathers each Label's text, the element's own before its
     * children's; the cast expects every label to hold a MutableComponent.
     */
    static List<MutableComponent> labels(UIElement element) {
        var texts = new java.util.ArrayList<MutableComponent>();
        if (element instanceof Label label) texts.add((MutableComponent) label.getText());
        element.getChildren().forEach(child -> texts.addAll(labels(child)));
        return texts;
    }

    void put(ItemStack left, ItemStack right) {
        menu.leftSlot().set(left);
        menu.rightSlot().set(right);
    }

    static ItemStack damagedSword() {
        var sword = new ItemStack(SWORD);
        // Damage 60 of 100 leaves 60 points to mend. At a quarter of durability (25) per ingot
        // that takes three ingots (25, 25, 10), so one of the four is left over.
        sword.setDamageValue(60);
        return sword;
    }

    @Test
    void repairIsPaidFromTheGridInOneClick() {
        // 39 slots: the anvil's left, right and output slots plus the player's 36 inventory slots.
        assertEquals(39, menu.slots.size());
        put(damagedSword(), new ItemStack(INGOT, 4));
        // The output shows the fully repaired sword as soon as both inputs are in, before anything
        // is paid.
        assertEquals(0, menu.outputSlot().getItem().getDamageValue());
        // A left pickup click on the output moves the result to the cursor and pays for it in the
        // same click.
        menu.clicked(menu.outputSlot().index, 0, ClickType.PICKUP, player);
        assertTrue(menu.getCarried().is(SWORD));
        assertEquals(0, menu.getCarried().getDamageValue());
        assertTrue(menu.leftSlot().getItem().isEmpty());
        assertEquals(1, menu.rightSlot().getItem().getCount());
        // 3 repair steps cost 2 levels (16 points) and 1600 AE.
        assertEquals(984, grid.getStorageService().getInventory().extract(ExperienceKey.of(), 1000, Actionable.SIMULATE, IActionSource.empty()));
        // 100,000 − 1600 = 98,400 AE.
        assertEquals(98_400, grid.getEnergyService().getStoredPower());
    }

    @Test
    void clientActionsReachTheMenuAndASnapshotComesBack() {
        // The client's copy of the menu, made from the data the server wrote when it opened the menu.
        var clientLevel = new ClientLevel(net.minecraft.world.level.Level.OVERWORLD);
        clientLevel.setBlock(POS, DEBlocks.ME_DIGITAL_ANVIL.get().defaultBlockState(), 3);
        var client = new LocalPlayer(clientLevel, player.getGameProfile());
        // Built with the server menu's container id and the opening data recorded for the player,
        // so snapshots addressed to that id reach this copy.
        var clientMenu = DEMenus.ME_DIGITAL_ANVIL.get().create(menu.containerId, client.getInventory(), player.lastMenuData());
        client.containerMenu = clientMenu;
        // The registered screen takes its size from the menu's UI.
        var screen = MenuScreens.getConstructor(DEMenus.ME_DIGITAL_ANVIL.get()).create(clientMenu, client.getInventory(), Component.empty());
        // init lays the UI out in a 427 by 240 screen; only after it can the focused element be
        // checked.
        screen.init(Minecraft.getInstance(), 427, 240);
        assertSame(clientMenu, screen.getMenu());
        assertNotNull(screen.getFocused());
        // Only the server menu gets the sword; the client copy learns the result only from the
        // snapshot.
        put(damagedSword(), ItemStack.EMPTY);

        // On the client, request does not apply the action; it sends it to the server, as the
        // route check confirms.
        clientMenu.request("rename", "Edge");
        var sent = PacketDistributor.drainSent();
        assertEquals(PacketDistributor.Route.SERVER, sent.getFirst().route());
        var action = overTheWire((DigitalAnvilActionPayload) sent.getFirst().payload(), DigitalAnvilActionPayload.STREAM_CODEC);
        // directContext(player) makes the handler act for the server player, whose open menu is
        // the one that gets renamed.
        DigitalAnvilActionPayload.handle(action, PayloadRegistrar.directContext(player));
        assertEquals("Edge", menu.outputSlot().getItem().getHoverName().getString());

        var snapshot = overTheWire(snapshots().getLast(), DigitalAnvilSnapshotPayload.STREAM_CODEC);
        DigitalAnvilSnapshotPayload.handle(snapshot, PayloadRegistrar.directContext(client));
        assertEquals("Edge", clientMenu.snapshot().getString("name"));
        assertTrue(clientMenu.snapshot().getBoolean("ready"));
        // The snapshot carries a 1600 AE cost for this rename, the same figure the cost label must
        // show below.
        assertEquals(1600, clientMenu.snapshot().getLong("energy"));
        // The client copy allows taking the output once its snapshot says ready.
        assertTrue(clientMenu.outputSlot().mayPickup(client));
        // On its next tick the client's UI shows the cost from the snapshot.
        var ui = clientMenu.getModularUI();
        ui.tick();
        // Matches the label by its translation key and its first argument, the cost as the long
        // 1600, not by rendered text.
        assertTrue(labels(ui.getUi().rootElement()).stream().anyMatch(text -> text.getKey() != null
                && text.getKey().equals("gui.data_energistics.me_digital_anvil.cost") && text.getArgs()[0].equals(1600L)));
        // A snapshot for another container is not taken.
        DigitalAnvilSnapshotPayload.handle(new DigitalAnvilSnapshotPayload(menu.containerId + 1, new net.minecraft.nbt.CompoundTag()),
                PayloadRegistrar.directContext(client));
        // Still ready: the container id is one past the menu's, so the handler ignored this empty
        // tag, which would read as not ready.
        assertTrue(clientMenu.snapshot().getBoolean("ready"));
    }

    @Test
    void boostStepsNeedTheLevelsUpgradeAndStayWithinRange() {
        // Without the levels research upgrade, the boost action is rejected and no snapshot is
        // sent.
        menu.action("boost_up", "10");
        assertTrue(snapshots().isEmpty());
        var upgraded = DEItems.ME_DIGITAL_ANVIL.toStack();
        // The research upgrade reaches the anvil as a data component on an item stack, copied into
        // the block entity on the next line.
        upgraded.set(DEDataComponents.RESEARCH_UPGRADES.get(),
                new ItemResearchUpgrades(ObjectList.of(DigitalAnvilUpgrade.UNRESTRICTED_LEVELS.researchId())));
        host.applyComponentsFromItemStack(upgraded);
        menu.action("boost_up", "100");
        menu.action("boost_up", "100");
        menu.action("boost_up", "100");
        menu.action("boost_up", "7");
        // The ups total 307 but stop at a ceiling of 254, so one step down of 10 leaves the 244
        // checked below.
        menu.action("boost_down", "10");
        var last = snapshots().getLast().data();
        assertEquals(244, last.getInt("boost"));
        assertEquals(DigitalAnvilUpgrade.UNRESTRICTED_LEVELS.mask(), last.getInt("upgrades"));
        // Three steps of 100 down from 244 would reach −56; the floor keeps the boost at 0.
        menu.action("boost_down", "100");
        menu.action("boost_down", "100");
        menu.action("boost_down", "100");
        assertEquals(0, snapshots().getLast().data().getInt("boost"));
        // Names over 50 characters and unknown actions change nothing and send nothing.
        menu.action("rename", "x".repeat(51));
        menu.action("explode", "");
        assertTrue(snapshots().isEmpty());
    }

    @Test
    void refusesWhatTheGridCannotPayOrTheCursorCannotHold() {
        put(damagedSword(), new ItemStack(INGOT, 4));
        // 100,000 − 99,000 leaves 1000 AE, less than the 1600 the repair needs, so the click is
        // refused.
        grid.getEnergyService().extractAEPower(99_000, Actionable.MODULATE, appeng.api.config.PowerMultiplier.ONE);
        menu.clicked(menu.outputSlot().index, 0, ClickType.PICKUP, player);
        assertTrue(menu.getCarried().isEmpty());
        // Nothing was consumed: all four ingots remain.
        assertEquals(4, menu.rightSlot().getItem().getCount());
        // With no click taken, a snapshot comes only from broadcastChanges. Valid but not ready
        // means the inputs make a result, but the grid cannot pay for it.
        menu.broadcastChanges();
        var data = snapshots().getLast().data();
        assertTrue(data.getBoolean("valid"));
        assertFalse(data.getBoolean("ready"));

        // 11,000 AE now covers the cost, so the next refusal comes only from the cursor.
        grid.getEnergyService().injectPower(10_000, Actionable.MODULATE);
        // A held ingot cannot stack with the sword, so the pickup leaves the cursor as it was.
        menu.setCarried(new ItemStack(INGOT));
        menu.clicked(menu.outputSlot().index, 0, ClickType.PICKUP, player);
        assertTrue(menu.getCarried().is(INGOT));
        // Shift-click puts the product in the inventory; throwing needs an empty cursor.
        menu.clicked(menu.outputSlot().index, 0, ClickType.THROW, player);
        assertEquals(4, menu.rightSlot().getItem().getCount());
        menu.clicked(menu.outputSlot().index, 0, ClickType.QUICK_MOVE, player);
        // Inventory slot 9, the first slot after the hotbar's 0 to 8, receives the sword.
        assertTrue(player.getInventory().getItem(9).is(SWORD));
        assertEquals(1, menu.rightSlot().getItem().getCount());
    }

    @Test
    void aFailingGridFaultsTheAnvilAndClosingReturnsTheInputs() {
        put(damagedSword(), new ItemStack(INGOT, 4));
        ((ManagedGridNode) host.getMainNode()).connect(new FailingGrid(grid));
        // The failing grid throws on extraction, so payment breaks partway; the anvil records a
        // fault instead of handing out the sword.
        menu.clicked(menu.outputSlot().index, 0, ClickType.PICKUP, player);
        assertTrue(host.faulted());
        // The preview is cleared as well, so the faulted anvil offers nothing to take.
        assertTrue(menu.outputSlot().getItem().isEmpty());
        assertTrue(menu.getCarried().isEmpty());
        // A faulted anvil previews nothing, even on a working grid.
        ((ManagedGridNode) host.getMainNode()).connect(grid);
        // An action, here a rename, makes the menu send a fresh snapshot to read the fault flags
        // from.
        menu.action("rename", "Edge");
        var data = snapshots().getLast().data();
        assertTrue(data.getBoolean("faulted"));
        assertFalse(data.getBoolean("valid"));
        assertTrue(menu.outputSlot().getItem().isEmpty());

        // Closing hands both inputs back: the sword to slot 0 and the four unspent ingots to slot
        // 1.
        menu.removed(player);
        assertTrue(player.getInventory().getItem(0).is(SWORD));
        assertEquals(4, player.getInventory().getItem(1).getCount());
    }

    /** A grid whose storage throws on every extraction. */
    record FailingGrid(Grid grid) implements appeng.api.networking.IGrid {
        @Override
        public appeng.api.networking.storage.IStorageService getStorageService() {
            // Only extract is overridden, so any attempt to draw experience from this storage
            // fails.
            return () -> new appeng.api.storage.MEStorage() {
                @Override
                public long extract(appeng.api.stacks.AEKey what, long amount, Actionable mode, IActionSource source) {
                    throw new IllegalStateException("storage offline");
                }
            };
        }

        @Override
        public appeng.api.networking.energy.IEnergyService getEnergyService() {
            // Energy and crafting go to the real grid, so the energy checks still pass and only
            // the storage extraction fails.
            return grid.getEnergyService();
        }

        @Override
        public appeng.api.networking.crafting.ICraftingService getCraftingService() {
            return grid.getCraftingService();
        }
    }
}
