/*
 * Checks how the planner finds recipe variants that can never fire with the given inventory. A
 * variant drops out when an input has neither stock nor any producer left, and every drop can
 * remove the last producer of another variant's input. Each test builds a topology from fixed
 * one-input, one-output variants and an inventory from key and amount pairs. It then compares the
 * excluded set returned by TrinityUnavailableProducers.find with an unbounded planning control.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning;

import static com.cyledex.data_energistics.common.crafting.trinity.TestPatterns.amounts;
import static com.cyledex.data_energistics.common.crafting.trinity.TestPatterns.key;
import static com.cyledex.data_energistics.common.crafting.trinity.TestPatterns.variant;
import static org.junit.jupiter.api.Assertions.assertEquals;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.TrinityPlanningControl;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.orchestration.demand.availability.TrinityUnavailableProducers;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.topology.TrinityCraftingTopology;
import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternVariant;
import com.cyledex.data_energistics.common.crafting.trinity.planning.inventory.TrinityAvailableAmount;
import com.cyledex.data_energistics.common.crafting.trinity.planning.inventory.TrinityPlanningInventory;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class TrinityUnavailableProducersTest {
    private final AEKey ore = key("ore");
    private final AEKey scrap = key("scrap");
    private final AEKey ingot = key("ingot");
    private final AEKey gear = key("gear");
    private final AEKey wood = key("wood");
    private final AEKey plank = key("plank");

    /**
     * Fixed recipes: smelt ore to ingot, press 2 ingots to a gear, saw wood to 4 planks, recycle 3
     * scrap to an ingot. Only recycle gives ingots a second producer.
     */
    private final TrinityPatternVariant smelt = variant(amounts(ore, 1), amounts(ingot, 1));
    private final TrinityPatternVariant press = variant(amounts(ingot, 2), amounts(gear, 1));
    private final TrinityPatternVariant saw = variant(amounts(wood, 1), amounts(plank, 4));
    private final TrinityPatternVariant recycle = variant(amounts(scrap, 3), amounts(ingot, 1));

    /**
     * Reads the arguments as key and amount pairs in order; an odd count fails on entries[index +
     * 1]. The linked map keeps insertion order, and a repeated key keeps its last amount.
     */
    private static TrinityPlanningInventory inventory(Object... entries) {
        var amounts = new Object2ObjectLinkedOpenHashMap<AEKey, TrinityAvailableAmount>();
        for (int index = 0; index < entries.length; index += 2) {
            amounts.put((AEKey) entries[index], (TrinityAvailableAmount) entries[index + 1]);
        }
        return new TrinityPlanningInventory(amounts);
    }

    /**
     * The false flag marks an amount that is not unlimited, unlike the true flag passed for wood
     * in a later test.
     */
    private static TrinityAvailableAmount finite(long amount) {
        return new TrinityAvailableAmount(BigInteger.valueOf(amount), false);
    }

    /**
     * Worked case: only wood is stocked. Ore has no stock or producer, so smelt goes. That leaves
     * ingot with no producer, so press goes too. Saw needs wood, which is on hand, so it stays.
     */
    @Test
    void exclusionPropagatesThroughTheLastProducer() {
        var topology = TrinityCraftingTopology.of(ObjectArrayList.of(smelt, press, saw));

        var excluded = TrinityUnavailableProducers.find(topology, inventory(wood, finite(5)), TrinityPlanningControl.unbounded());

        // No ore: smelting is out, so ingots are gone and the press with them; sawing stays.
        assertEquals(ObjectOpenHashSet.of(smelt, press), excluded);
    }

    @Test
    void aRemainingProducerOrStockKeepsConsumersAvailable() {
        // Adding recycle with 9 scrap keeps an ingot producer, so press survives. Saw is still
        // excluded because this inventory has no wood.
        var withRecycling = TrinityCraftingTopology.of(ObjectArrayList.of(smelt, press, saw, recycle));
        // Scrap is on hand, so ingots keep a producer after smelting is excluded.
        assertEquals(ObjectOpenHashSet.of(smelt, saw),
                TrinityUnavailableProducers.find(withRecycling, inventory(scrap, finite(9)), TrinityPlanningControl.unbounded()));

        // Press needs 2 ingots per firing, yet 1 in stock keeps it. The check is whether an input
        // is present at all, not whether there is enough.
        var plain = TrinityCraftingTopology.of(ObjectArrayList.of(smelt, press, saw));
        // Ingots in stock keep the press even without ore; an unlimited source counts like stock,
        // an empty finite amount does not.
        assertEquals(ObjectOpenHashSet.of(smelt),
                TrinityUnavailableProducers.find(plain, inventory(ingot, finite(1), wood, new TrinityAvailableAmount(BigInteger.ZERO, true)),
                        TrinityPlanningControl.unbounded()));
        // Finite zero wood counts as absent, so saw joins smelt and press; compare the unlimited
        // zero just above, which kept it.
        assertEquals(ObjectOpenHashSet.of(smelt, press, saw),
                TrinityUnavailableProducers.find(plain, inventory(wood, finite(0)), TrinityPlanningControl.unbounded()));
    }
}
