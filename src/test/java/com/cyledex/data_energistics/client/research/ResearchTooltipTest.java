/*
 * Starts the client side, publishes the default research definitions, and loads the client catalog
 * from a server player's snapshot, as the client would. The test then posts NeoForge events in
 * client order. A tooltip event builds an item's lines; a screen render plus a tooltip render mark
 * a research tooltip as hovered for that frame; key presses on the screen turn its pages; logging
 * out clears the catalog. The page position and the catalog are shared state that carries over
 * between posts within the test.
 */
package com.cyledex.data_energistics.client.research;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.research.synchronization.ResearchClientCatalog;
import com.cyledex.data_energistics.common.research.synchronization.ResearchSnapshots;
import com.cyledex.data_energistics.data.research.ResearchDefinitions;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Completed research in item tooltips, five a page, paged with the page keys while hovered. */
class ResearchTooltipTest {
    /**
     * The temporary world folder is only needed here, to build the player whose snapshot is sent
     * to the catalog.
     */
    @BeforeAll
    static void start(@TempDir Path world) throws Exception {
        StandInLoader.start(Dist.CLIENT);
        // Definitions must be published before the snapshot, because the catalog sent to the
        // player is built from them.
        ResearchDefinitions.publish(ResearchDefinitions.defaults());
        // What the catalog payload carries to a player, received as the client does.
        var server = new MinecraftServer(world);
        var player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Alice"), null);
        // Empty registry access is enough for the catalog payload read here.
        ResearchClientCatalog.receive(ResearchSnapshots.catalog(player), RegistryAccess.EMPTY);
    }

    /**
     * Builds the lines the way the tooltip event does, starting from an empty list with no player
     * or context, and reduces each line to a string.
     */
    private static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, null, lines));
        // Each line as its translation key (a name line's is on its one sibling), or as its text.
        return lines.stream().map(line -> {
            var shown = (MutableComponent) (line.getSiblings().isEmpty() ? line : line.getSiblings().getFirst());
            // A line with a translation key yields that key; otherwise its text, which is how an
            // id the catalog does not know shows up.
            return shown.getKey() != null ? shown.getKey() : line.getString();
        }).toList();
    }

    private static void press(Screen screen, int key) {
        // Posts the key event with scan code 0 and no modifiers, on the screen that is open.
        NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Post(screen, key, 0, 0));
    }

    @Test
    void completedResearchIsListedFiveAPage() {
        // The anvil's and the player terminal's nodes of the catalog the start registered.
        var ids = new ObjectArrayList<ResourceLocation>(ResearchDefinitions.nodes().keySet().stream()
                .filter(id -> id.getPath().startsWith("me_digital_anvil") || id.getPath().startsWith("player_terminal")).toList());
        // An id with no definition, used to check the raw fallback.
        ids.add(ResourceLocation.fromNamespaceAndPath("example", "gone"));
        var stack = new ItemStack(Items.STRING);
        stack.set(DEDataComponents.RESEARCH_UPGRADES.get(), new ItemResearchUpgrades(ids));
        // The 10 known nodes plus the unknown one make 11, which gives pages of 5, 5 and 1.
        assertEquals(11, ids.size());

        // First page: the header at 0, five entries at 1 to 5, then the page line and the
        // navigation hint at 6 and 7.
        var first = tooltip(stack);
        assertEquals("tooltip.data_energistics.research.completed", first.getFirst());
        // A known node is shown under its translation key.
        assertEquals("research.data_energistics.me_digital_anvil.fixed_penalty", first.get(1));
        assertEquals(List.of("screen.data_energistics.page", "tooltip.data_energistics.page_navigation"), first.subList(6, 8));

        Screen screen = new Screen(Component.literal("inventory")) {
        };
        // The screen must be open, because the paging handler reacts to key presses on it.
        Minecraft.getInstance().setScreen(screen);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, new GuiGraphics(), 0, 0, 0));
        // A new frame, then a research tooltip drawn for this stack, marks the stack as hovered so
        // the page keys can act on it.
        NeoForge.EVENT_BUS.post(new RenderTooltipEvent.Pre(stack, new GuiGraphics(), 0, 0, 0, 0, List.of(), Minecraft.getInstance().font, null));
        // Previous page from the first wraps to the last: the unknown id, shown raw.
        press(screen, GLFW.GLFW_KEY_LEFT_BRACKET);
        // Going back from page 1 wraps to page 3, which holds only the unknown id, written as
        // namespace:path after two spaces.
        assertEquals("  example:gone", tooltip(stack).get(1));
        // Going forward from the last page wraps back to the first page.
        press(screen, GLFW.GLFW_KEY_RIGHT_BRACKET);
        assertEquals(first, tooltip(stack));

        // A focused text field keeps the key; a frame with no research tooltip leaves nothing to page.
        var field = new EditBox(null, 0, 0, 10, 10, Component.empty());
        // With a text field focused, the key goes to typing and the page stays the same.
        screen.setFocused(field);
        press(screen, GLFW.GLFW_KEY_RIGHT_BRACKET);
        screen.setFocused(null);
        // A frame with no research tooltip clears the hovered state, so the next press changes
        // nothing and the first page remains.
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, new GuiGraphics(), 0, 0, 0));
        press(screen, GLFW.GLFW_KEY_RIGHT_BRACKET);
        assertEquals(first, tooltip(stack));

        // Logging out clears the client catalog, so even a known node falls back to its raw id on
        // the first page.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(null));
        assertEquals("  data_energistics:me_digital_anvil/fixed_penalty", tooltip(stack).get(1));
    }
}
