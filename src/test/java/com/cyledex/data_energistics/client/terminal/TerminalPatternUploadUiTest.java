/*
 * Tests the terminal's upload popup by feeding snapshot tags through a TerminalPopupDriver and
 * checking the action names and payload tags that the overlay sends. encoded builds an online or
 * offline snapshot for a finished encode, with one provider group (7) holding one leaf (11),
 * encoded with TerminalPatternProviderCodec. The popup opens only after this client has clicked
 * encode. Its rows are read after a UI tick. One test covers uploading, opening and renaming from
 * rows. The other covers how often the upload history is sent, and that nothing is uploaded while
 * offline.
 */
package com.cyledex.data_energistics.client.terminal;

import static com.cyledex.data_energistics.client.terminal.TerminalPopupDriver.click;
import static com.cyledex.data_energistics.client.terminal.TerminalPopupDriver.tag;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEItemKey;

import com.cyledex.data_energistics.client.gui.terminal.TerminalActionButton;
import com.cyledex.data_energistics.client.preferences.PatternEncodingClientPreferencesAccess;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu.ProviderLocation;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu.SyncedPatternProvider;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu.SyncedPatternProviderLeaf;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu.SyncedPatternProviderList;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingRankingContext;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalPatternProviderCodec;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The terminal's upload popup: opened by the encode this client asked for, choosing where the pattern goes. */
class TerminalPatternUploadUiTest {
    /**
     * One ranking context shared by the encoded provider list and the recorded upload statistics,
     * so the history sent in the second test is the one for this context.
     */
    private static final PatternEncodingRankingContext CRAFTING =
            PatternEncodingRankingContext.of(ResourceLocation.withDefaultNamespace("crafting"));

    /** The encoded pattern's data components are registered by the mod's start. */
    @BeforeAll
    static void client(@TempDir Path game) throws Exception {
        // Sets the game folder, level and player that every driver later reads; the JUnit temp
        // folder keeps the preferences these tests write apart from any real game folder.
        TerminalPopupDriver.client(game);
        StandInLoader.start(Dist.CLIENT);
    }

    /** One provider row (group 7, renameable) with one openable provider (leaf 11). */
    private static CompoundTag encoded(boolean connected, String name) {
        var snapshot = TerminalOverlayUiTest.enabled(new CompoundTag());
        // The connected flag is what switches the overlay between online and offline; the second
        // test toggles it.
        snapshot.putBoolean("connected", connected);
        snapshot.putString("action", "encode");
        snapshot.putString("message", "encoded");
        var patterns = new ListTag();
        // The encoded work holds one saved book stack; the upload payloads carry the book's AE key
        // (see the key built in the first test).
        patterns.add(new ItemStack(Items.BOOK).save(RegistryAccess.EMPTY));
        var work = new CompoundTag();
        work.put("patterns", patterns);
        snapshot.put("work", work);
        // The leaf's digest string "t3-left" is the same one recorded as upload history in the
        // second test.
        var leaf = new SyncedPatternProviderLeaf(11, Component.literal("Left"), ResourceLocation.withDefaultNamespace("book"),
                1, 9, true, true, new ProviderLocation(ResourceLocation.withDefaultNamespace("overworld"), new BlockPos(1, 2, 3)),
                "t3-left");
        // The group's name is a parameter, so a later snapshot can rename the row without changing
        // its ids.
        var group = new SyncedPatternProvider(7, Component.literal(name), ResourceLocation.withDefaultNamespace("book"),
                1, 9, true, List.of(leaf), null);
        // The provider list reaches the overlay only as codec bytes under "upload_providers",
        // encoded with empty registries.
        snapshot.putByteArray("upload_providers", TerminalPatternProviderCodec.encode(
                new SyncedPatternProviderList(List.of(group), CRAFTING), RegistryAccess.EMPTY));
        return snapshot;
    }

    /**
     * Ticks the UI first, so that rows added by the last apply or click (such as the leaf revealed
     * by a right click) exist. The rows come back in tree order, with the group row first and,
     * once expanded, its leaf second.
     */
    private static List<TerminalActionButton> rows(TerminalPopupDriver driver) {
        driver.ui.tick();
        return driver.find("upload_popup", UIElement.class).selfAndAllChildren()
                .filter(element -> element.hasClass("terminal-upload-row")).map(TerminalActionButton.class::cast).toList();
    }

    /**
     * Aims one pixel inside the element's top-left corner, so the point falls on it. The rename
     * flag picks the rename shortcut over the open shortcut, and the result tells whether a
     * shortcut was taken.
     */
    private static boolean shortcut(TerminalPopupDriver driver, UIElement over, boolean rename) {
        return driver.ui.providerShortcut(over.getPositionX() + 1, over.getPositionY() + 1, rename);
    }

    @Test
    void encodingOpensTheUploadPopupAndItsRowsUploadOpenAndRename() {
        // The constructor's own snapshot requests are cleared, so the driver starts with no
        // recorded actions.
        var driver = new TerminalPopupDriver("test.Upload", TerminalOverlayUiTest.enabled(new CompoundTag()));
        // Only an encode this client asked for, reported as "encoded", opens the popup.
        driver.ui.apply(encoded(true, "Crafters"));
        // The same encoded snapshot, without a preceding encode click, leaves the popup hidden.
        assertFalse(driver.shown("upload"));
        // The encoding button inside the crafting area sends "encode", which marks the next
        // encoded snapshot as this client's own.
        click(driver.find("crafting", UIElement.class).selectId("encoding", UIElement.class).findFirst().orElseThrow(), 0);
        assertEquals("encode", driver.last());
        driver.ui.apply(encoded(true, "Crafters"));
        assertTrue(driver.shown("upload"));

        // The encoded key expected in both upload payloads.
        var key = AEItemKey.of(Items.BOOK).toTagGeneric(RegistryAccess.EMPTY);
        // Cleared, so the two lists below hold only what the row clicks and the shortcut send.
        driver.actions.clear();
        driver.data.clear();
        // A left click on the group row uploads to group 7, without a leaf id.
        click(rows(driver).getFirst(), 0);
        // A right click opens the row's providers; a provider uploads to itself and opens by the shortcut.
        click(rows(driver).getFirst(), 1);
        // After the right click the leaf row sits second, below its group.
        var leaf = rows(driver).get(1);
        click(leaf, 0);
        // The open shortcut sends group and leaf only, with no encoded key, as the third expected
        // payload shows.
        assertTrue(shortcut(driver, leaf, false));
        var upload = tag("group", 7L);
        upload.put("encoded", key);
        var uploadLeaf = tag("group", 7L, "leaf", 11L);
        uploadLeaf.put("encoded", key);
        // Three requests in order: the group upload, the leaf upload, and then the open. The
        // payloads line up by index with these actions.
        assertEquals(List.of("upload_pattern", "upload_pattern", "upload_open"), driver.actions);
        assertEquals(List.of(upload, uploadLeaf, tag("group", 7L, "leaf", 11L)), driver.data);

        // The rename shortcut edits the name in place; Escape (closing a popup) drops the edit first.
        var name = rows(driver).getFirst().selfAndAllChildren().filter(TextField.class::isInstance)
                .map(TextField.class::cast).findFirst().orElseThrow();
        // The first rename shortcut starts editing the name field in place.
        assertTrue(shortcut(driver, name, true));
        // closePopup reports that it handled Escape, yet the popup stays shown, because the edit
        // is dropped first.
        assertTrue(driver.ui.closePopup());
        assertTrue(driver.shown("upload"));
        // Editing is started again, since the Escape above ended the first edit.
        assertTrue(shortcut(driver, name, true));
        name.setText("Smelters", true);
        // Enter commits the edited text as upload_rename for group 7, carrying the new name.
        TerminalPopupDriver.key(name, GLFW.GLFW_KEY_ENTER);
        assertEquals("upload_rename", driver.last());
        assertEquals(tag("group", 7L, "name", "Smelters"), driver.lastData());
    }

    @Test
    void uploadHistoryIsSentOncePerConnectionAndNothingIsUploadedOffline() {
        // Records one upload to the leaf's digest before any driver exists, so the first
        // connection has a history to send.
        PatternEncodingClientPreferencesAccess.get().recordUpload(CRAFTING, "t3-left");
        // The expected count is read back from the preferences instead of being fixed, so it
        // matches whatever total recordUpload left for this digest.
        var entry = tag("digest", "t3-left", "count", PatternEncodingClientPreferencesAccess.get()
                .statistics(CRAFTING, Set.of("t3-left")).getFirst().count());
        var history = new ListTag();
        history.add(entry);
        // The history payload is typed by the ranking context's id.
        var expected = tag("type", "minecraft:crafting");
        expected.put("history", history);

        var driver = new TerminalPopupDriver("test.UploadHistory", TerminalOverlayUiTest.enabled(new CompoundTag()));
        // Two online snapshots in a row, the second only renaming the group, produce a single
        // upload_history: the history goes once per connection, not once per snapshot.
        driver.ui.apply(encoded(true, "Crafters"));
        driver.ui.apply(encoded(true, "Renamed"));
        assertEquals(List.of("upload_history"), driver.actions);
        assertEquals(expected, driver.lastData());
        // An offline snapshot ends the connection.
        driver.ui.apply(encoded(false, "Renamed"));
        driver.ui.open("upload");
        // Clicking a row while offline sends nothing, as the action list checked below shows.
        click(rows(driver).getFirst(), 0);
        // Back online, the whole history goes again.
        driver.ui.apply(encoded(true, "Renamed"));
        assertEquals(List.of("upload_history", "upload_history"), driver.actions);
    }
}
