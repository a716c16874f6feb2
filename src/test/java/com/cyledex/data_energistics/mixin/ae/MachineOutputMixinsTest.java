package com.cyledex.data_energistics.mixin.ae;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.blockentity.misc.VibrationChamberBlockEntity;
import appeng.util.inv.AppEngInternalInventory;

import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.mixin.AppliedMixin;
import com.cyledex.data_energistics.mixin.ae.advancedae.AdvancedAeReactionChamberMixin;
import com.cyledex.data_energistics.mixin.ae.ae2.world.VibrationChamberBlockEntityMixin;
import com.cyledex.data_energistics.mixin.ae.ae2cs.production.Ae2CsCircuitEtcherOutputMixin;
import com.cyledex.data_energistics.mixin.ae.ae2cs.production.Ae2CsCrystalAggregatorOutputMixin;
import com.cyledex.data_energistics.mixin.ae.ae2cs.production.Ae2CsCrystalGrowthOutputMixin;
import com.cyledex.data_energistics.mixin.ae.ae2cs.production.Ae2CsEntropyOutputMixin;
import com.cyledex.data_energistics.mixin.ae.ae2cs.production.Ae2CsOutputExportMixin;
import com.cyledex.data_energistics.mixin.ae.extendedaeplus.EaepOutputExportMixin;
import com.cyledex.data_energistics.mixin.ae.extendedaeplus.EaepSuperCircuitCutterMixin;
import com.cyledex.data_energistics.mixin.ae.neoecoae.production.NeoEcoIntegratedWorkstationOutputMixin;
import com.extendedae_plus.content.cutter.SuperCircuitCutterBlockEntity;
import com.glodblock.github.extendedae.util.FCUtil;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import cn.dancingsnow.neoecoae.blocks.entity.ECOIntegratedWorkingStationBlockEntity;

import io.github.lounode.ae2cs.common.block.entity.CircuitEtcherBlockEntity;
import io.github.lounode.ae2cs.common.block.entity.CrystalAggregatorBlockEntity;
import io.github.lounode.ae2cs.common.block.entity.CrystalGrowthChamberBlockEntity;
import io.github.lounode.ae2cs.common.block.entity.EntropyVariationReactionChamberBlockEntity;
import io.github.lounode.ae2cs.common.machine.IMachineHost;
import io.github.lounode.ae2cs.common.machine.MachineComponentContainer;
import io.github.lounode.ae2cs.common.machine.component.SideConfigComponent;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.fluids.FluidStack;
import net.pedroksl.advanced_ae.common.entities.ReactionChamberEntity;
import net.pedroksl.advanced_ae.recipes.ReactionChamberRecipe;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The multiplication card on AE2's vibration chamber and AE2 Crystal Science's machines, as the output mixins apply it;
 * without a card the machine runs as written.
 */
class MachineOutputMixinsTest {
    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER, "ae2cs");
    }

    private static void card(IUpgradeInventory upgrades) {
        upgrades.setItemDirect(0, DEItems.MULTIPLICATION_CARD.toStack());
    }

    @Test
    void etcherAndAggregatorBoostTheAssembledStackAndInsertItWholeOnlyWithACard() throws Throwable {
        var state = Blocks.STONE.defaultBlockState();
        var etcher = new CircuitEtcherBlockEntity(null, BlockPos.ZERO, state);
        var aggregator = new CrystalAggregatorBlockEntity(null, BlockPos.ZERO, state);
        int[] originals = {0};
        Operation<ItemStack> original = args -> {
            originals[0]++;
            return ItemStack.EMPTY;
        };
        for (var machine : new Object[][] {{Ae2CsCircuitEtcherOutputMixin.class, etcher, etcher.getUpgrades()},
                {Ae2CsCrystalAggregatorOutputMixin.class, aggregator, aggregator.getUpgrades()}}) {
            var mixin = new AppliedMixin((Class<?>) machine[0], machine[1].getClass());
            var output = new AppEngInternalInventory(1);
            output.setItemDirect(0, new ItemStack(Items.STRING, 60));
            var made = new ItemStack(Items.STRING, 5);
            assertSame(made, mixin.call("dataEnergistics$multiplyGeneratedOutput", machine[1], made));
            assertSame(ItemStack.EMPTY, mixin.call("dataEnergistics$insertCompleteOutput", machine[1], output, 0, made, false, original));
            assertEquals(1, originals[0], "no card: the machine's own insert");

            card((IUpgradeInventory) machine[2]);
            var boosted = (ItemStack) mixin.call("dataEnergistics$multiplyGeneratedOutput", machine[1], made);
            assertEquals(8, boosted.getCount());
            var many = new ItemStack(Items.STRING, 40);
            assertSame(many, mixin.call("dataEnergistics$insertCompleteOutput", machine[1], output, 0, many, false, original), "100 > 96: nothing goes in");
            assertSame(ItemStack.EMPTY, mixin.call("dataEnergistics$insertCompleteOutput", machine[1], output, 0, boosted, true, original));
            assertEquals(60, output.getStackInSlot(0).getCount(), "simulated");
            mixin.call("dataEnergistics$insertCompleteOutput", machine[1], output, 0, new ItemStack(Items.STRING, 36), false, original);
            assertEquals(96, output.getStackInSlot(0).getCount(), "past the native 64");
            assertEquals(1, originals[0]);
            originals[0] = 0;
        }
    }

    @Test
    void growthChamberBoostsOnlyAMaturedCrystal() throws Throwable {
        var chamber = new CrystalGrowthChamberBlockEntity(null, BlockPos.ZERO, Blocks.STONE.defaultBlockState());
        card(chamber.getUpgrades());
        var mixin = new AppliedMixin(Ae2CsCrystalGrowthOutputMixin.class, CrystalGrowthChamberBlockEntity.class);
        Operation<ItemStack> growing = args -> ((ItemStack) args[0]).copyWithCount(4);
        Operation<ItemStack> matured = args -> new ItemStack(Items.BOOK, 4);
        var seed = new ItemStack(Items.STRING, 4);
        assertEquals(4, ((ItemStack) mixin.call("dataEnergistics$multiplyMatureCrystals", chamber, seed, 1, growing)).getCount());
        assertEquals(6, ((ItemStack) mixin.call("dataEnergistics$multiplyMatureCrystals", chamber, seed, 1, matured)).getCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    void entropyChamberBoostsACopyAndCancelsABatchThatDoesNotFitWhole() throws Throwable {
        var chamber = new EntropyVariationReactionChamberBlockEntity(null, BlockPos.ZERO, Blocks.STONE.defaultBlockState());
        var mixin = new AppliedMixin(Ae2CsEntropyOutputMixin.class, EntropyVariationReactionChamberBlockEntity.class);
        var books = AEItemKey.of(Items.BOOK);
        List<GenericStack> outputs = List.of(new GenericStack(books, 30));
        chamber.getOutputInv().setStack(0, new GenericStack(books, 40));
        assertSame(outputs, mixin.call("dataEnergistics$multiplyGeneratedOutputs", chamber, outputs));
        var unchecked = new CallbackInfo("serverTick", true);
        mixin.call("dataEnergistics$checkWholeOutputBatch", chamber, unchecked, outputs);
        assertFalse(unchecked.isCancelled(), "no card: the chamber's own checks");

        card(chamber.getUpgrades());
        var boosted = (List<GenericStack>) mixin.call("dataEnergistics$multiplyGeneratedOutputs", chamber, outputs);
        assertNotSame(outputs, boosted);
        assertEquals(List.of(new GenericStack(books, 45)), boosted);
        var tooMany = new CallbackInfo("serverTick", true);
        mixin.call("dataEnergistics$checkWholeOutputBatch", chamber, tooMany, boosted);
        assertTrue(tooMany.isCancelled(), "85 books in a slot of 64: inputs stay");
        var fits = new CallbackInfo("serverTick", true);
        mixin.call("dataEnergistics$checkWholeOutputBatch", chamber, fits, List.of(new GenericStack(books, 24)));
        assertFalse(fits.isCancelled());
    }

    @Test
    void sideConfigExportPutsARejectedStackBackOnlyForTheBoostingMachines() throws Throwable {
        var mixin = new AppliedMixin(Ae2CsOutputExportMixin.class, SideConfigComponent.class);
        var aggregator = new CrystalAggregatorBlockEntity(null, BlockPos.ZERO, Blocks.STONE.defaultBlockState());
        var inventory = new AppEngInternalInventory(2);
        inventory.setItemDirect(1, new ItemStack(Items.STRING, 90));
        Operation<ItemStack> original = args -> (ItemStack) args[1];
        var rejected = new ItemStack(Items.STRING, 9);

        var other = new SideConfigComponent(new MachineComponentContainer(new IMachineHost() {
        }));
        assertSame(rejected, mixin.call("dataEnergistics$restoreRejectedExport", other, inventory, rejected, false, original, 1));
        assertEquals(90, inventory.getStackInSlot(1).getCount());

        var side = new SideConfigComponent(new MachineComponentContainer(aggregator));
        assertSame(ItemStack.EMPTY, mixin.call("dataEnergistics$restoreRejectedExport", side, inventory, rejected, false, original, 1));
        assertEquals(99, inventory.getStackInSlot(1).getCount(), "back into its source slot");
        assertThrows(IllegalStateException.class,
                () -> mixin.call("dataEnergistics$restoreRejectedExport", side, inventory, rejected, true, original, 1), "never drops items");
    }

    @Test
    void vibrationChamberInjectsHalfAgainAsMuchPowerWhileACardIsIn() throws Throwable {
        var chamber = new VibrationChamberBlockEntity(null, BlockPos.ZERO, Blocks.STONE.defaultBlockState());
        var mixin = new AppliedMixin(VibrationChamberBlockEntityMixin.class, VibrationChamberBlockEntity.class);
        assertEquals(10.0D, mixin.call("dataEnergistics$multiplyGeneratedPower", chamber, 10.0D));
        card(chamber.getUpgrades());
        assertEquals(15.0D, mixin.call("dataEnergistics$multiplyGeneratedPower", chamber, 10.0D));
    }

    @Test
    void reactionChamberReportsNoWorkWhenTheBoostedFluidOverflowsItsTank() throws Throwable {
        var recipe = new ReactionChamberRecipe[1];
        var chamber = new ReactionChamberEntity(null, BlockPos.ZERO, Blocks.STONE.defaultBlockState()) {
            @Override
            public ReactionChamberRecipe getTask() {
                return recipe[0];
            }
        };
        chamber.getTank().setCapacity(AEKeyType.fluids(), 16000);
        var mixin = new AppliedMixin(AdvancedAeReactionChamberMixin.class, ReactionChamberEntity.class);
        recipe[0] = new ReactionChamberRecipe(ItemStack.EMPTY, new FluidStack(Fluids.WATER, 12000));
        var noCard = new CallbackInfoReturnable<Boolean>("hasCraftWork", true);
        mixin.call("dataEnergistics$checkFluidOutputCapacity", chamber, noCard);
        assertFalse(noCard.isCancelled());

        card(chamber.getUpgrades());
        var overflow = new CallbackInfoReturnable<Boolean>("hasCraftWork", true);
        mixin.call("dataEnergistics$checkFluidOutputCapacity", chamber, overflow);
        assertTrue(overflow.isCancelled(), "18000 mB in a 16000 mB tank");
        assertFalse(overflow.getReturnValue());
        for (var fits : new ReactionChamberRecipe[] {null, new ReactionChamberRecipe(new ItemStack(Items.BOOK, 64), FluidStack.EMPTY),
                new ReactionChamberRecipe(ItemStack.EMPTY, new FluidStack(Fluids.WATER, 10000))}) {
            recipe[0] = fits;
            var left = new CallbackInfoReturnable<Boolean>("hasCraftWork", true);
            mixin.call("dataEnergistics$checkFluidOutputCapacity", chamber, left);
            assertFalse(left.isCancelled(), "no task, an item recipe or a fluid that fits: the chamber decides");
        }
    }

    @Test
    void workstationRedirectsOnlyItsOutputSlot() throws Throwable {
        var station = new ECOIntegratedWorkingStationBlockEntity(null, BlockPos.ZERO, Blocks.STONE.defaultBlockState());
        card(station.getUpgrades());
        var mixin = new AppliedMixin(NeoEcoIntegratedWorkstationOutputMixin.class, ECOIntegratedWorkingStationBlockEntity.class);
        var outputField = ECOIntegratedWorkingStationBlockEntity.class.getDeclaredField("outputInv");
        outputField.setAccessible(true);
        var output = (AppEngInternalInventory) outputField.get(station);
        var other = new AppEngInternalInventory(1);
        Operation<ItemStack> original = args -> (ItemStack) args[2];
        var made = new ItemStack(Items.STRING, 80);
        assertSame(made, mixin.call("dataEnergistics$insertCompleteOutput", station, other, 0, made, false, original));
        assertSame(made, mixin.call("dataEnergistics$restoreExportRemainder", station, other, 0, made, false, original));
        assertSame(ItemStack.EMPTY, mixin.call("dataEnergistics$insertCompleteOutput", station, output, 0, made, false, original));
        assertEquals(80, output.getStackInSlot(0).getCount());
        assertSame(ItemStack.EMPTY, mixin.call("dataEnergistics$restoreExportRemainder", station, output, 0, new ItemStack(Items.STRING, 19), false, original));
        assertEquals(99, output.getStackInSlot(0).getCount());
    }

    @Test
    void circuitCutterCountsWholeBoostedOperationsAndExportRestoresOnlyItsOutputSlot() throws Throwable {
        var cutter = new SuperCircuitCutterBlockEntity(null, BlockPos.ZERO, Blocks.STONE.defaultBlockState());
        var mixin = new AppliedMixin(EaepSuperCircuitCutterMixin.class, SuperCircuitCutterBlockEntity.class);
        var eight = new ItemStack(Items.STRING, 8);
        var noCard = new CallbackInfoReturnable<Integer>("getOutputCapacity", true);
        mixin.call("dataEnergistics$expandedOutputCapacity", cutter, eight, noCard);
        assertFalse(noCard.isCancelled());

        card(cutter.getUpgrades());
        cutter.getOutput().setItemDirect(0, new ItemStack(Items.STRING, 40));
        var capacity = new CallbackInfoReturnable<Integer>("getOutputCapacity", true);
        mixin.call("dataEnergistics$expandedOutputCapacity", cutter, eight, capacity);
        assertEquals((96 - 40) / 8, capacity.getReturnValue());
        var other = new CallbackInfoReturnable<Integer>("getOutputCapacity", true);
        mixin.call("dataEnergistics$expandedOutputCapacity", cutter, new ItemStack(Items.BOOK, 1), other);
        assertEquals(0, other.getReturnValue(), "another item holds the slot");
        cutter.getOutput().setItemDirect(0, new ItemStack(Items.STRING, 99));
        var overfull = new CallbackInfoReturnable<Integer>("getOutputCapacity", true);
        mixin.call("dataEnergistics$expandedOutputCapacity", cutter, eight, overfull);
        assertEquals(0, overfull.getReturnValue());

        var export = new AppliedMixin(EaepOutputExportMixin.class, FCUtil.class);
        cutter.getOutput().setItemDirect(0, new ItemStack(Items.STRING, 90));
        Operation<ItemStack> original = args -> (ItemStack) args[2];
        var remainder = new ItemStack(Items.STRING, 9);
        assertSame(remainder, export.call("dataEnergistics$restoreExportRemainder", null, new AppEngInternalInventory(cutter, 1), 0, remainder, false, original));
        assertSame(remainder, export.call("dataEnergistics$restoreExportRemainder", null, cutter.getOutput(), 1, remainder, false, original));
        assertSame(ItemStack.EMPTY, export.call("dataEnergistics$restoreExportRemainder", null, cutter.getOutput(), 0, remainder, false, original));
        assertEquals(99, cutter.getOutput().getStackInSlot(0).getCount());
    }
}
