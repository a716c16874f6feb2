/*
 * Checks that using either upgrade item on an AE2 pattern provider or interface replaces it with
 * the mod's version and keeps what it held. Each test builds a new server world, places an AE2
 * block or a cable bus with parts at POS, and fills one inventory slot. It then calls the item's
 * useOn through the use helper, aiming at a chosen face. The block test also checks that the wrong
 * upgrade passes, that one item is spent per upgrade, and that an upgraded block refuses a second
 * upgrade. The part test checks that the face alone decides which part on the bus is replaced.
 */
package com.cyledex.data_energistics.common.item.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.parts.IPartHost;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.blockentity.crafting.PatternProviderBlockEntity;
import appeng.blockentity.misc.InterfaceBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEParts;
import appeng.parts.crafting.PatternProviderPart;
import appeng.parts.misc.InterfacePart;

import com.cyledex.data_energistics.common.blockentity.patternprovider.AdaptivePatternProviderBlockEntity;
import com.cyledex.data_energistics.common.blockentity.sanctum.DataSanctumInterfaceBlockEntity;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.part.patternprovider.AdaptivePatternProviderPart;
import com.cyledex.data_energistics.common.part.sanctum.DataSanctumInterfacePart;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The upgrade items the start registers, used on AE2 pattern providers and interfaces, as blocks and as parts. */
class UpgradeItemsTest {
    /**
     * Every placement and every simulated click targets this one position, so use always hits the
     * block just placed there.
     */
    static final BlockPos POS = new BlockPos(0, 64, 0);

    /**
     * Static, so JUnit creates one directory for the whole class, and each test's new
     * MinecraftServer uses it as its world folder.
     */
    @TempDir
    static Path world;

    @BeforeAll
    static void start() throws Exception {
        // Runs once for the class, before either test creates a server, starting the loader for
        // the dedicated-server side.
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    /**
     * Simulates a right-click with no player: the main hand, the given stack, and a hit at the
     * centre of POS on the given face. On a cable bus the face chooses which side's part is hit.
     * The trailing { } makes an anonymous subclass, which gives access to UseOnContext's protected
     * constructor that takes a hit result directly.
     */
    static InteractionResult use(ServerLevel level, ItemStack stack, Direction face) {
        return stack.getItem().useOn(new UseOnContext(level, null, InteractionHand.MAIN_HAND, stack, new BlockHitResult(POS.getCenter(), face, POS, false)) { });
    }

    @Test
    void blocksTurnIntoTheModsVersionKeepingTheirContents() {
        ServerLevel level = new MinecraftServer(world).overworld();
        // Flag 3 combines the block-update and client-notify flags.
        level.setBlock(POS, AEBlocks.PATTERN_PROVIDER.block().defaultBlockState(), 3);
        var provider = assertInstanceOf(PatternProviderBlockEntity.class, level.getBlockEntity(POS));
        // Slot 2 rather than 0 shows that items keep their slot positions, not just that they
        // survive the swap.
        provider.getLogic().getPatternInv().setItemDirect(2, new ItemStack(Items.BOOK, 1));
        // A stack of two, so the count left afterwards proves that exactly one item is spent per
        // upgrade.
        ItemStack upgrades = new ItemStack(DEItems.ADAPTIVE_PATTERN_PROVIDER_UPGRADE.get(), 2);
        ItemStack wrongKind = DEItems.DATA_SANCTUM_INTERFACE_UPGRADE.toStack();

        // The sanctum upgrade does not fit a pattern provider, so useOn returns PASS and spends
        // nothing.
        assertEquals(InteractionResult.PASS, use(level, wrongKind, Direction.UP));
        assertTrue(use(level, upgrades, Direction.UP).consumesAction());
        assertSame(DEBlocks.ADAPTIVE_PATTERN_PROVIDER.get(), level.getBlockState(POS).getBlock());
        var adaptive = assertInstanceOf(AdaptivePatternProviderBlockEntity.class, level.getBlockEntity(POS));
        assertTrue(adaptive.getLogic().getPatternInv().getStackInSlot(2).is(Items.BOOK));
        assertEquals(1, upgrades.getCount());
        // The block is already the mod's provider, so the adaptive upgrade has nothing to replace
        // and passes, keeping the remaining item.
        assertEquals(InteractionResult.PASS, use(level, upgrades, Direction.UP), "already upgraded");

        // The same wrongKind stack is reused on a new interface; it still holds its one item
        // because the earlier PASS spent nothing.
        level.setBlock(POS, AEBlocks.INTERFACE.block().defaultBlockState(), 3);
        var stock = new GenericStack(AEItemKey.of(Items.STRING), 100);
        assertInstanceOf(InterfaceBlockEntity.class, level.getBlockEntity(POS)).getInterfaceLogic().getStorage().setStack(0, stock);
        assertTrue(use(level, wrongKind, Direction.UP).consumesAction());
        var sanctum = assertInstanceOf(DataSanctumInterfaceBlockEntity.class, level.getBlockEntity(POS));
        assertEquals(stock, sanctum.getInterfaceLogic().getStorage().getStack(0));
        // The single-item stack was consumed by the upgrade, so it is now empty.
        assertTrue(wrongKind.isEmpty());
    }

    @Test
    void partsOnACableBusTurnIntoTheModsPartsKeepingTheirContents() {
        ServerLevel level = new MinecraftServer(world).overworld();
        level.setBlock(POS, AEBlocks.CABLE_BUS.block().defaultBlockState(), 3);
        var bus = assertInstanceOf(IPartHost.class, level.getBlockEntity(POS));
        // Parts go on opposite faces so that only the hit face chooses the target; null passes no
        // owning player.
        bus.addPart(AEParts.PATTERN_PROVIDER.get(), Direction.NORTH, null).getLogic().getPatternInv()
                .setItemDirect(0, new ItemStack(Items.BOOK, 1));
        var stock = new GenericStack(AEItemKey.of(Items.STRING), 7);
        bus.addPart(AEParts.INTERFACE.get(), Direction.SOUTH, null).getInterfaceLogic().getStorage().setStack(8, stock);

        // Aimed at the south face, the pattern provider upgrade hits the interface part, which it
        // does not fit, so it passes.
        assertEquals(InteractionResult.PASS, use(level, DEItems.ADAPTIVE_PATTERN_PROVIDER_UPGRADE.toStack(), Direction.SOUTH));
        assertTrue(use(level, DEItems.ADAPTIVE_PATTERN_PROVIDER_UPGRADE.toStack(), Direction.NORTH).consumesAction());
        assertTrue(use(level, DEItems.DATA_SANCTUM_INTERFACE_UPGRADE.toStack(), Direction.SOUTH).consumesAction());

        var provider = assertInstanceOf(AdaptivePatternProviderPart.class, bus.getPart(Direction.NORTH));
        assertTrue(provider.getLogic().getPatternInv().getStackInSlot(0).is(Items.BOOK));
        // Besides the part's class, the item the part reports must be the mod's adaptive provider
        // part item.
        assertSame(DEItems.ADAPTIVE_PATTERN_PROVIDER_PART.get(), provider.getPartItem());
        var sanctum = assertInstanceOf(DataSanctumInterfacePart.class, bus.getPart(Direction.SOUTH));
        assertEquals(stock, sanctum.getInterfaceLogic().getStorage().getStack(8));
    }
}
