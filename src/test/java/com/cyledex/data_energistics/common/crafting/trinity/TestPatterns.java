/*
 * Helpers for the planner tests. They make item keys, ordered amount maps, and pattern variants
 * that stay apart from each other. One static counter gives every variant a new identity ordinal
 * for as long as the JVM runs.
 */
package com.cyledex.data_energistics.common.crafting.trinity;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternIdentity;
import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternVariant;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.math.BigInteger;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Keys and pattern variants that the planner tests build their graphs from. */
public final class TestPatterns {
    /**
     * Raised by every `variant` call and never reset, so no two variants share an identity
     * ordinal, even across test classes.
     */
    private static int ordinal;

    private TestPatterns() {
    }

    /** A key of a fresh item; the name only tells test keys apart when read. */
    public static AEKey key(String name) {
        // `name` is not used. Each call makes a new `Item`, so every key differs from every other.
        return AEItemKey.of(new Item(new Item.Properties()));
    }

    /** amounts alternate key, amount. */
    public static Object2ObjectMap<AEKey, BigInteger> amounts(Object... amounts) {
        // Arguments come in key, amount pairs. The linked map keeps them in the order given, which
        // keeps iteration over the amounts fixed.
        var map = new Object2ObjectLinkedOpenHashMap<AEKey, BigInteger>();
        for (int index = 0; index < amounts.length; index += 2) {
            map.put((AEKey) amounts[index], BigInteger.valueOf(((Number) amounts[index + 1]).longValue()));
        }
        return map;
    }

    /** A pattern of its own identity, decoded from a book. */
    public static IPatternDetails pattern() {
        // The anonymous class does not override `equals`, so every call gives a pattern equal only
        // to itself, even though all of them define a book.
        return new IPatternDetails() {
            @Override
            public AEItemKey getDefinition() {
                return AEItemKey.of(Items.BOOK);
            }
        };
    }

    public static TrinityPatternVariant variant(Object2ObjectMap<AEKey, BigInteger> inputs,
            Object2ObjectMap<AEKey, BigInteger> outputs) {
        // Each variant gets the next ordinal and the variant index 0.
        return new TrinityPatternVariant(new TrinityPatternIdentity(ordinal++, pattern()), 0, inputs, outputs);
    }
}
