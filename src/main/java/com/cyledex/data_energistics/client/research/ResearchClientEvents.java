package com.cyledex.data_energistics.client.research;

import com.cyledex.data_energistics.api.research.ResearchNode;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.research.synchronization.ResearchClientCatalog;
import com.cyledex.data_energistics.util.input.SyncedKeyMappings;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/// NeoForge events for client tooltips and completed-research paging.
///
/// The rendered tooltip event records which stack is hovered; the page keys then cycle the page
/// shown for that stack's completed research.
public final class ResearchClientEvents {
    /// Number of completed research entries shown by one page.
    private static final int PAGE_SIZE = 5;

    /// Item whose completed-research page state is currently retained.
    private ItemStack pageStack = ItemStack.EMPTY;
    /// Stack whose tooltip is being rendered, or {@link ItemStack#EMPTY} outside a tooltip render.
    private ItemStack hoveredStack = ItemStack.EMPTY;
    /// Zero-based page of the retained stack.
    private int page;

    /// Installs the page key listeners.
    public ResearchClientEvents() {
        // Listeners report whether the key was consumed. cyclePage declines when nothing pageable
        // is hovered.
        SyncedKeyMappings.PAGE_PREV.registerScreenListener((screen, key, scanCode, modifiers) ->
                cyclePage(screen, -1));
        SyncedKeyMappings.PAGE_NEXT.registerScreenListener((screen, key, scanCode, modifiers) ->
                cyclePage(screen, 1));
    }

    /// Appends completed-research names and page instructions to item tooltips.
    @SubscribeEvent
    public void tooltip(final ItemTooltipEvent event) {
        final ObjectList<ResourceLocation> upgrades = ItemResearchUpgrades.of(event.getItemStack()).ids();
        if (upgrades.isEmpty()) return;

        // Ceiling division: 11 entries give 3 pages.
        final int pages = (upgrades.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        // The stored page can outlast a shrinking list, so it is clamped to the last page. Other
        // stacks always show page 0 and leave the stored page untouched.
        final int visiblePage = ItemStack.isSameItemSameComponents(
                this.pageStack, event.getItemStack()) ? Math.min(this.page, pages - 1) : 0;
        final List<Component> tooltip = event.getToolTip();
        tooltip.add(Component.translatable("tooltip.data_energistics.research.completed")
                .withStyle(ChatFormatting.AQUA));

        // Page 2 shows entries 10 through 14.
        final int start = visiblePage * PAGE_SIZE;
        for (int index = start; index < Math.min(start + PAGE_SIZE, upgrades.size()); ++index) {
            final ResourceLocation id = upgrades.get(index);
            final ResearchNode node = ResearchClientCatalog.find(id);
            // Ids missing from the client catalog are shown raw.
            final Component name = node == null
                    ? Component.literal(id.toString()) : Component.translatable(node.name());
            tooltip.add(Component.literal("  ").append(name).withStyle(ChatFormatting.GRAY));
        }
        if (pages > 1) {
            tooltip.add(Component.translatable("screen.data_energistics.page", visiblePage + 1, pages)
                    .withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("tooltip.data_energistics.page_navigation",
                    SyncedKeyMappings.PAGE_PREV.getTranslatedKeyMessage(),
                    SyncedKeyMappings.PAGE_NEXT.getTranslatedKeyMessage())
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /// Clears stale hover state before the next rendered frame.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void beginFrame(final ScreenEvent.Render.Pre event) {
        // Runs first in each frame. If no research tooltip renders this frame, page keys find
        // EMPTY and decline.
        this.hoveredStack = ItemStack.EMPTY;
    }

    /// Records the rendered hover and resets pages when a different stack is hovered.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void renderedTooltip(final RenderTooltipEvent.Pre event) {
        final ItemStack stack = event.getItemStack();
        if (ItemResearchUpgrades.of(stack).ids().isEmpty()) return;
        if (!ItemStack.isSameItemSameComponents(this.pageStack, stack)) {
            // A copy, so changes to the live stack do not move the comparison base.
            this.pageStack = stack.copy();
            this.page = 0;
        }
        this.hoveredStack = stack;
    }

    /// Cycles the page of the hovered research tooltip; returns whether the key was consumed.
    private boolean cyclePage(final Screen screen, final int delta) {
        // A focused text field keeps its keys.
        if (screen.getFocused() instanceof EditBox input && input.isFocused()) return false;
        final int upgrades = ItemResearchUpgrades.of(this.hoveredStack).ids().size();
        final int pages = (upgrades + PAGE_SIZE - 1) / PAGE_SIZE;
        if (pages <= 1) return false;
        // Wraps both ways: page 0 with -1 and 3 pages gives 2.
        this.page = Math.floorMod(this.page + delta, pages);
        return true;
    }

    /// Clears item-page state when a screen opens.
    @SubscribeEvent
    public void opening(final ScreenEvent.Opening event) {
        clearPage();
    }

    /// Releases all cached research metadata when the local connection ends.
    @SubscribeEvent
    public void disconnected(final ClientPlayerNetworkEvent.LoggingOut event) {
        clearPage();
        // Catalog data belongs to the connection that just ended.
        ResearchClientCatalog.clear();
    }

    /// Forgets the retained stack and page.
    private void clearPage() {
        this.pageStack = ItemStack.EMPTY;
        this.hoveredStack = ItemStack.EMPTY;
        this.page = 0;
    }
}
