/*
 * Registers a test engine whose dispatch lambda logs its target's state into SEEN and returns
 * take, plus client toolbar button factories, and then starts the server. The single test places
 * the provider below a machine whose item handler is a one-slot Chest, and pushes the same pattern
 * twice. The engine takes the first push; once it declines, AE2's own push succeeds only after the
 * grid has power. It then checks blocking mode, upgrade save and load, and the toolbar button
 * count. SEEN and take are static, so the test body and the engine lambda share them.
 */
package com.cyledex.data_energistics.common.blockentity.patternprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.core.definitions.AEItems;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.registry.adaptive.AdaptivePatternProviderDefinition;
import com.cyledex.data_energistics.api.registry.adaptive.AdaptivePatternProviderRegistration;
import com.cyledex.data_energistics.api.registry.adaptive.AdaptivePatternProviderToolbarAction;
import com.cyledex.data_energistics.api.registry.adaptive.AdaptivePatternProviderToolbarMenu;
import com.cyledex.data_energistics.api.registry.adaptive.client.AdaptivePatternProviderToolbarButton;
import com.cyledex.data_energistics.api.registry.adaptive.client.AdaptivePatternProviderToolbarContext;
import com.cyledex.data_energistics.client.plugin.ClientPluginRegistries;
import com.cyledex.data_energistics.client.registry.adaptive.AdaptivePatternProviderToolbarFactories;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.plugin.PluginRegistries;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The adaptive pattern provider placed by the start, dispatching through an engine registered by the plugin API. */
class AdaptivePatternProviderDispatchTest {
    static final ResourceLocation ENGINE = Data_Energistics.id("test_engine");
    static final ResourceLocation ACTION = Data_Energistics.id("test_action");
    /**
     * Each engine call appends one line of the form path selected=bool active=bool. It is never
     * cleared, so the first push checks the whole list and the later push checks only the last
     * entry.
     */
    static final List<String> SEEN = new ArrayList<>();
    /**
     * The engine lambda returns this: true makes the engine take the pattern, false makes it
     * decline.
     */
    static boolean take;

    /** One slot that takes anything. */
    static final class Chest implements IItemHandler {
        ItemStack held = ItemStack.EMPTY;

        public int getSlots() {
            return 1;
        }

        public ItemStack getStackInSlot(int slot) {
            return held;
        }

        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // A stack that differs from what is held is refused whole. A matching or first stack
            // is taken entirely, ignoring getSlotLimit, so nothing is ever handed back as
            // leftover.
            if (!held.isEmpty() && !ItemStack.isSameItemSameComponents(held, stack)) {
                return stack;
            }
            if (!simulate) {
                held = stack.copyWithCount(held.getCount() + stack.getCount());
            }
            return ItemStack.EMPTY;
        }

        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Nothing can be taken back out, so the pushed books stay held for the later blocking
            // check.
            return ItemStack.EMPTY;
        }

        public int getSlotLimit(int slot) {
            return 64;
        }

        public boolean isItemValid(int slot, ItemStack stack) {
            return true;
        }
    }

    @BeforeAll
    static void start() throws Exception {
        PluginRegistries.COMMON.adaptivePatternProviders().register(new AdaptivePatternProviderRegistration(
                ENGINE, new AdaptivePatternProviderDefinition() { }, context -> {
                    // Recording selection and activity shows that the first push reached the
                    // engine while it was unselected and unpowered, and the later one after
                    // selectEngine and powering.
                    SEEN.add(context.target().registrationId().getPath() + " selected=" + context.target().isSelected()
                            + " active=" + context.target().isActive());
                    return take;
                }, ObjectList.of(new AdaptivePatternProviderToolbarAction(ACTION))));
        var toolbar = ClientPluginRegistries.CLIENT.adaptivePatternProviderToolbar();
        toolbar.register(ACTION, 1, context -> new AdaptivePatternProviderToolbarButton() { });
        // This factory is registered under an id that no engine declares, so of the two factories
        // only the ACTION one yields a button at the end.
        toolbar.register(Data_Energistics.id("undeclared"), 0, context -> new AdaptivePatternProviderToolbarButton() { });
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    @Test
    void patternsGoThroughTheEnginesThenAe2sOwnPush(@TempDir Path world) {
        var server = new MinecraftServer(world);
        var level = server.overworld();
        var pos = new BlockPos(0, 64, 0);
        // Flag 3 is Minecraft's update flags 1 and 2 combined: notify neighbours and send the
        // change to clients.
        level.setBlock(pos, DEBlocks.ADAPTIVE_PATTERN_PROVIDER.get().defaultBlockState(), 3);
        var provider = assertInstanceOf(AdaptivePatternProviderBlockEntity.class, level.getBlockEntity(pos));
        var machine = new Block(BlockBehaviour.Properties.of());
        level.setBlock(pos.above(), machine.defaultBlockState(), 3);
        var chest = new Chest();
        // Every side of the machine block yields the same Chest instance, so the test can read
        // what AE2 pushed into it.
        new RegisterCapabilitiesEvent().registerBlock(Capabilities.ItemHandler.BLOCK, (l, p, state, be, side) -> chest, machine);
        server.tickServer(() -> true);
        // The lambda gives the pattern's key, STRING, which the tracked-crafts assertion below
        // looks for.
        IPatternDetails pattern = () -> AEItemKey.of(Items.STRING);
        var logic = provider.getLogic();

        take = true;
        assertTrue(logic.pushPattern(pattern, inputs()));
        assertEquals(List.of("test_engine selected=false active=false"), SEEN);
        assertTrue(logic.trackedCraftsFast().contains(AEItemKey.of(Items.STRING)), "the engine's success is recorded");

        // The engine declines: AE2's push needs the provider online, then fills the machine beside it.
        take = false;
        // Selecting the engine makes its target selected, but with take false and no grid power
        // the push fails.
        logic.selectEngine(ENGINE);
        assertFalse(logic.pushPattern(pattern, inputs()), "offline");
        // Inject 100 with MODULATE, then tick, so the provider sees a powered grid before the next
        // push.
        provider.getMainNode().getGrid().getEnergyService().injectPower(100, Actionable.MODULATE);
        server.tickServer(() -> true);
        KeyCounter[] inputs = inputs();
        assertTrue(logic.pushPattern(pattern, inputs));
        assertEquals("test_engine selected=true active=true", SEEN.getLast());
        assertEquals(2, chest.held.getCount());
        assertTrue(inputs[0].isEmpty());
        assertFalse(logic.isBusy());

        // In blocking mode, a machine still holding a held pattern's ingredient blocks it.
        logic.getPatternInv().setItemDirect(0, PatternDetailsHelper.encodeProcessingPattern(
                List.of(new GenericStack(AEItemKey.of(Items.BOOK), 2)), List.of(new GenericStack(AEItemKey.of(Items.STRING), 1))));
        logic.setBlocking(true);
        assertTrue(logic.isBlocked(logic.externalTarget(level, pos.above(), Direction.DOWN)));

        // Its upgrade cards are saved and loaded with it.
        logic.getUpgrades().setItemDirect(0, AEItems.SPEED_CARD.stack());
        var saved = provider.saveWithoutMetadata(level.registryAccess());
        // Clearing the slot before loading proves that the card comes back from the saved tag and
        // not from the live inventory.
        logic.getUpgrades().setItemDirect(0, ItemStack.EMPTY);
        provider.loadWithComponents(saved, level.registryAccess());
        assertEquals(1, logic.installedUpgradeCount(AEItems.SPEED_CARD));

        // Only the actions an engine declares get their client factory's button.
        AdaptivePatternProviderToolbarFactories.initialize();
        assertEquals(1, AdaptivePatternProviderToolbarFactories.create(
                new AdaptivePatternProviderToolbarContext(new AdaptivePatternProviderToolbarMenu() { }, () -> false)).size());
    }

    /**
     * Builds a fresh counter of 2 books on each call, since a successful push drains the array it
     * is given.
     */
    static KeyCounter[] inputs() {
        var books = new KeyCounter();
        books.add(AEItemKey.of(Items.BOOK), 2);
        return new KeyCounter[] {books};
    }
}
