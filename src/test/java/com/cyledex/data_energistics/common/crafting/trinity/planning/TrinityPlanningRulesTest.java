/*
 * Checks the planning rules held by the value types the crafting planner passes between its
 * stages. It covers limit bounds, conversion of unbounded amounts to AE2 longs, and the wire form
 * of planning progress. It also checks that demand solutions, prefix partitions, plan contexts and
 * compiled graphs copy their inputs and keep each field in its own slot. Each test builds its
 * objects directly from the shared TestPatterns helpers, so no planner run or game state is
 * needed.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning;

import static com.cyledex.data_energistics.common.crafting.trinity.TestPatterns.amounts;
import static com.cyledex.data_energistics.common.crafting.trinity.TestPatterns.key;
import static com.cyledex.data_energistics.common.crafting.trinity.TestPatterns.variant;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.joint.TrinityJointCyclePlan;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.joint.search.TrinityFiringBox;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.joint.search.cut.TrinityExternalPrefixPartition;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.proof.TrinityCycleUnitProofIndex;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.selection.TrinityCycleSelection;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.orchestration.TrinityCompiledGraph;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.orchestration.TrinityGraphPlanContext;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.orchestration.demand.TrinityGraphDemandSolution;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.topology.TrinityCraftingTopology;
import com.cyledex.data_energistics.common.crafting.trinity.planning.plan.TrinityPlanQuality;
import com.cyledex.data_energistics.common.crafting.trinity.planning.plan.projection.TrinityAe2AmountProjection;
import com.cyledex.data_energistics.common.crafting.trinity.planning.progress.TrinityPlanningProgressSnapshot;
import com.cyledex.data_energistics.common.crafting.trinity.planning.request.TrinityPlanningLimits;
import com.cyledex.data_energistics.common.crafting.trinity.planning.sameitem.TrinitySameItemPolicy;
import com.cyledex.data_energistics.common.network.packets.trinity.crafting.progress.TrinityCraftConfirmPlanningProgressPayload;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.math.BigInteger;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.neoforged.neoforge.network.connection.ConnectionType;

import org.junit.jupiter.api.Test;

class TrinityPlanningRulesTest {
    /**
     * Two keys shared by all tests; with TestPatterns.variant, "ore" to "ingot" is the one-step
     * recipe used throughout.
     */
    private final AEKey ore = key("ore");
    private final AEKey ingot = key("ingot");

    /**
     * Builds a fresh unpooled buffer with an empty registry, enough for codecs that only write
     * numbers and enums. Each encode and decode pair needs its own buffer so the reader index
     * starts at zero.
     */
    private static RegistryFriendlyByteBuf buffer() {
        return new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
    }

    /**
     * The first, third and fourth arguments must be at least 1. The second may be 0 but not
     * negative; the test name ties a 0 there to running without cycle enumeration.
     */
    @Test
    void limitsRefuseEmptyCapsButAllowNoCycleEnumeration() {
        assertDoesNotThrow(() -> new TrinityPlanningLimits(1, 0, 1, 1L));
        assertThrows(IllegalArgumentException.class, () -> new TrinityPlanningLimits(0, 0, 1, 1L));
        assertThrows(IllegalArgumentException.class, () -> new TrinityPlanningLimits(1, -1, 1, 1L));
        assertThrows(IllegalArgumentException.class, () -> new TrinityPlanningLimits(1, 0, 0, 1L));
        assertThrows(IllegalArgumentException.class, () -> new TrinityPlanningLimits(1, 0, 1, 0L));
    }

    /**
     * -7 clamps to 0 rather than wrapping. Long.MAX_VALUE passes through unchanged, so the
     * conversion is exact at the very top of the long range.
     */
    @Test
    void ae2AmountsReadNegativesAsZeroAndKeepLongMaxExact() {
        assertEquals(0L, TrinityAe2AmountProjection.toAe2Amount(BigInteger.valueOf(-7)));
        assertEquals(Long.MAX_VALUE, TrinityAe2AmountProjection.toAe2Amount(BigInteger.valueOf(Long.MAX_VALUE)));
        assertEquals(1L, TrinityAe2AmountProjection.toAe2Amount(BigInteger.ONE));
    }

    @Test
    void progressTravelsWholeAndBadProgressFailsToDecode() {
        // 1L << 40 and 1L << 33 are above the int range, so the round trip only passes if those
        // fields travel as full longs.
        var sent = new TrinityCraftConfirmPlanningProgressPayload(3, 1L << 40, 99L,
                new TrinityPlanningProgressSnapshot(TrinityPlanningProgressSnapshot.Stage.SOLVING, 2, 5, 1L << 33));
        var buffer = buffer();
        TrinityCraftConfirmPlanningProgressPayload.STREAM_CODEC.encode(buffer, sent);
        assertEquals(sent, TrinityCraftConfirmPlanningProgressPayload.STREAM_CODEC.decode(buffer));

        // An unknown stage, and negative steps, are refused as malformed packets.
        for (int[] bad : new int[][] {{4, 0}, {-1, 0}, {0, -1}}) {
            // Each row writes the fields by hand in the order the payload uses: an int, two longs,
            // then the snapshot's stage index, two counts and a long. Only the stage index or the
            // first count is wrong, so the decoder's own range checks must raise DecoderException.
            var malformed = buffer();
            malformed.writeVarInt(3).writeVarLong(1).writeVarLong(1);
            malformed.writeVarInt(bad[0]).writeVarInt(bad[1]).writeVarInt(5).writeVarLong(0);
            assertThrows(DecoderException.class, () -> TrinityCraftConfirmPlanningProgressPayload.STREAM_CODEC.decode(malformed));
        }
    }

    @Test
    void demandSolutionKeepsItsOwnInputsAndTheWorstCycleQuality() {
        // The map handed to the constructor is changed on the next lines, to show that the
        // solution kept its own copy.
        var inputs = amounts(ore, 4);
        var none = new TrinityGraphDemandSolution(inputs, new Object2ObjectLinkedOpenHashMap<>(), new ObjectArrayList<>(), 0, 0L);
        // Adding ingot to the caller's map after construction must not show up in initialInputs(),
        // which still equals ore 4 alone.
        inputs.put(ingot, BigInteger.ONE);
        assertEquals(amounts(ore, 4), none.initialInputs());
        // With no cycle selections the quality falls back to PROVED_OPTIMAL.
        assertEquals(TrinityPlanQuality.PROVED_OPTIMAL, none.quality());

        // One FEASIBLE and one PROVED_OPTIMAL cycle give FEASIBLE overall, so quality is the
        // weakest across the cycles, not the first or last.
        var cycles = ObjectArrayList.of(cycle(0, TrinityPlanQuality.FEASIBLE), cycle(1, TrinityPlanQuality.PROVED_OPTIMAL));
        var mixed = new TrinityGraphDemandSolution(inputs, new Object2ObjectLinkedOpenHashMap<>(), cycles, 0, 0L);
        assertEquals(TrinityPlanQuality.FEASIBLE, mixed.quality());
    }

    /**
     * Wraps a joint cycle plan with three empty maps, so only the component index and the quality
     * can affect the result.
     */
    private static TrinityCycleSelection cycle(int component, TrinityPlanQuality quality) {
        return new TrinityCycleSelection(component, new TrinityJointCyclePlan(new Object2ObjectLinkedOpenHashMap<>(),
                new Object2ObjectLinkedOpenHashMap<>(), new Object2ObjectLinkedOpenHashMap<>(), quality));
    }

    /**
     * Rules shown: the box list must hold at least one element and no null, and the optional first
     * argument may be empty.
     */
    @Test
    void externalPrefixPartitionNeedsAtLeastOneBoxAndNoGaps() {
        var box = TrinityFiringBox.free(ObjectArrayList.of(variant(amounts(ore, 1), amounts(ingot, 1))));
        assertDoesNotThrow(() -> new TrinityExternalPrefixPartition(Optional.empty(), ObjectArrayList.of(box)));
        assertThrows(IllegalArgumentException.class,
                () -> new TrinityExternalPrefixPartition(Optional.empty(), new ObjectArrayList<>()));
        // A list whose one slot is null has the right size, so it is refused for the null itself,
        // not for length.
        var withNull = new ObjectArrayList<TrinityFiringBox>();
        withNull.add(null);
        assertThrows(IllegalArgumentException.class, () -> new TrinityExternalPrefixPartition(Optional.of(box), withNull));
    }

    /**
     * Both records must copy their lists on construction and keep every argument where it was
     * given.
     */
    @Test
    void contextAndCompiledGraphKeepEveryFieldInPlace() {
        var smelt = variant(amounts(ore, 1), amounts(ingot, 1));
        var variants = ObjectArrayList.of(smelt);
        var topology = TrinityCraftingTopology.of(variants);
        var context = new TrinityGraphPlanContext(1L, ingot, BigInteger.TEN, CraftingQuantityMode.EXACT, variants,
                topology, TrinitySameItemPolicy.NET, 0L);
        // Adding a reverse recipe to the caller's list must leave context.variants() at just the
        // smelt variant. The later add attempt shows the kept list is also read-only.
        variants.add(variant(amounts(ingot, 1), amounts(ore, 1)));
        assertEquals(ObjectArrayList.of(smelt), context.variants());
        assertThrows(UnsupportedOperationException.class, () -> context.variants().add(smelt));

        // Two int components (variant count 7, target component 2) must not trade places in the copy.
        var graph = new TrinityCompiledGraph(ingot, new ObjectArrayList<>(), 7, ObjectArrayList.of(smelt), topology, 2,
                false, ObjectArrayList.of(ore), TrinitySameItemPolicy.FULL_INPUT, new Object2ObjectLinkedOpenHashMap<>(),
                new TrinityCycleUnitProofIndex(IntSet.of()), new Int2ObjectOpenHashMap<>());
        // withStructuralProofs should replace only the last three fields. The expected graph
        // repeats every other argument exactly, 7 and 2 included, and swaps only the proof index.
        var proofs = new TrinityCycleUnitProofIndex(IntSet.of(2));
        var copy = graph.withStructuralProofs(new Object2ObjectLinkedOpenHashMap<>(), proofs, new Int2ObjectOpenHashMap<>());
        assertEquals(new TrinityCompiledGraph(ingot, new ObjectArrayList<>(), 7, ObjectArrayList.of(smelt), topology, 2,
                false, ObjectArrayList.of(ore), TrinitySameItemPolicy.FULL_INPUT, new Object2ObjectLinkedOpenHashMap<>(),
                proofs, new Int2ObjectOpenHashMap<>()), copy);
    }
}
