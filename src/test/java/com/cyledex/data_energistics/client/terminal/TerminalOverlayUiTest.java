package com.cyledex.data_energistics.client.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.client.gui.terminal.TerminalActionButton;
import com.cyledex.data_energistics.client.gui.terminal.TerminalOverlayUi;
import com.cyledex.data_energistics.client.gui.terminal.TerminalUiLayout;
import com.cyledex.data_energistics.client.terminal.storage.TerminalStorageIndex;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The player terminal's client UI: built from the server's snapshot, sending the actions the server reads. */
class TerminalOverlayUiTest {
    private final List<String> requests = new ArrayList<>();
    private final List<CompoundTag> data = new ArrayList<>();

    @BeforeAll
    static void client(@TempDir Path game) {
        System.setProperty("fml.gameDir", game.toString());
        var level = new ClientLevel(Level.OVERWORLD);
        Minecraft.getInstance().level = level;
        Minecraft.getInstance().player = new LocalPlayer(level, new GameProfile(UUID.randomUUID(), "Alice"));
    }

    private static CompoundTag entry(GenericStack stack, boolean craftable) {
        var tag = new CompoundTag();
        tag.put("stack", GenericStack.writeTag(RegistryAccess.EMPTY, stack));
        tag.putBoolean("craftable", craftable);
        return tag;
    }

    private static CompoundTag storage(long revision, boolean reset, CompoundTag... entries) {
        var snapshot = new CompoundTag();
        var list = new ListTag();
        for (var entry : entries) list.add(entry);
        snapshot.putLong("storage_revision", revision);
        snapshot.putBoolean("storage_reset", reset);
        snapshot.put("storage", list);
        snapshot.putInt("storage_total", entries.length);
        return snapshot;
    }

    private TerminalOverlayUi overlay(String screen) {
        var ui = new TerminalOverlayUi(TerminalClientPreferences.load(screen), (action, payload) -> {
            requests.add(action);
            data.add(payload);
        }, () -> {
        });
        new ModularUI(ui.ui, Minecraft.getInstance().player).init(400, 300);
        ui.geometry(400, 300);
        return ui;
    }

    private static void press(TerminalOverlayUi ui, String id) {
        var event = new UIEvent("mouseDown");
        event.button = 0;
        TerminalUiLayout.require(ui.ui.rootElement, id, TerminalActionButton.class).dispatchEvent(event);
    }

    @Test
    void snapshotBuildsTheOverlayAndItsButtonsSendTheServersActions() {
        var ui = overlay("test.Chest");
        var snapshot = storage(1, true, entry(new GenericStack(AEItemKey.of(Items.STONE), 64), false));
        snapshot.putBoolean("enabled", true);
        snapshot.putBoolean("connected", true);
        snapshot.putString("workspace", "crafting");
        var magnet = new CompoundTag();
        magnet.putString("mode", "OFF");
        snapshot.put("magnet", magnet);
        ui.apply(snapshot);

        press(ui, "tasks");
        press(ui, "tab_processing");
        assertEquals(List.of("cpu_list", "workspace"), requests);
        assertEquals("processing", data.get(1).getString("id"));

        // Hiding the window tells the server and keeps the layout for this screen in the config file.
        ui.visible(false);
        assertEquals("visible", requests.getLast());
        assertFalse(data.getLast().getBoolean("value"));
        assertFalse(TerminalClientPreferences.load("test.Chest").open);
        assertTrue(TerminalClientPreferences.load("test.Other").open);

        // Disconnected, network actions are dropped.
        snapshot.putBoolean("connected", false);
        ui.apply(snapshot);
        requests.clear();
        press(ui, "tasks");
        assertTrue(requests.isEmpty());
    }

    @Test
    void storageIsSearchedSortedAndFiltered() {
        var index = new TerminalStorageIndex();
        index.apply(storage(2, true,
                entry(new GenericStack(AEItemKey.of(Items.STONE), 5), false),
                entry(new GenericStack(AEItemKey.of(Items.BOOK), 70), true),
                entry(new GenericStack(AEItemKey.of(Items.STRING), 0), true)), RegistryAccess.EMPTY);
        var types = new ObjectOpenHashSet<>(appeng.api.stacks.AEKeyTypes.getAll());

        index.project("", "amount", true, "all", types, new ObjectOpenHashSet<>());
        assertEquals(List.of(Items.BOOK, Items.STONE, Items.STRING), items(index));
        index.project("", "amount", true, "stored", types, new ObjectOpenHashSet<>());
        assertEquals(List.of(Items.BOOK, Items.STONE), items(index));
        index.project("", "amount", true, "craftable", types, new ObjectOpenHashSet<>());
        assertEquals(List.of(Items.BOOK, Items.STRING), items(index));
        // '*' matches the id only, '@' the mod, and '|' separates alternatives.
        index.project("*stone|*string", "amount", true, "all", types, new ObjectOpenHashSet<>());
        assertEquals(List.of(Items.STONE, Items.STRING), items(index));
        index.project("@example", "amount", true, "all", types, new ObjectOpenHashSet<>());
        assertEquals(List.of(), items(index));

        // An older revision is ignored; a newer one removes what it lists.
        var removal = storage(3, false);
        var removed = new ListTag();
        removed.add(AEItemKey.of(Items.STONE).toTagGeneric(RegistryAccess.EMPTY));
        removal.put("storage_removed", removed);
        index.apply(storage(1, true), RegistryAccess.EMPTY);
        index.apply(removal, RegistryAccess.EMPTY);
        index.project("", "amount", true, "all", types, new ObjectOpenHashSet<>());
        assertEquals(List.of(Items.BOOK, Items.STRING), items(index));
    }

    private static List<Object> items(TerminalStorageIndex index) {
        return index.projected().stream().map(entry -> (Object) ((AEItemKey) entry.key()).getItem()).toList();
    }
}
