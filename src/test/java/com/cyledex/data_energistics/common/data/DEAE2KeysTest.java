/*
 * Checks the mod's custom AE2 key types after the mod starts on a dedicated server. For each
 * singleton key it checks type registration, lookup by id, tag and network round trips, and amount
 * formatting. It also checks that type ids parse through AEKeyType.CODEC, that unknown types read
 * as errors or null, and that registering a type twice is refused.
 */
package com.cyledex.data_energistics.common.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.stacks.AmountFormat;
import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.api.registry.digitalsupply.AeKeyTypeRegistration;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataFlowKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.EchoKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.ExperienceKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.StellarFluxKey;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.connection.ConnectionType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The custom keys as the started mod registers them with AE2. */
class DEAE2KeysTest {
    /**
     * Each key class provides a single instance through of(), so round trips are checked with
     * assertSame, not just equals.
     */
    private static final List<AEKey> KEYS = List.of(DataKey.of(), DataFlowKey.of(), EchoKey.of(), ExperienceKey.of(), StellarFluxKey.of());

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    @Test
    void customKeysAreRegisteredFormatSaveAndLoad() {
        for (AEKey key : KEYS) {
            // The type reached from the key must be the same object AE2 returns for that id, and
            // must appear in AE2's full type list.
            assertSame(key.getType(), AEKeyTypes.get(key.getId()));
            assertTrue(AEKeyTypes.getAll().contains(key.getType()));
            assertTrue(DEAE2Keys.isCustomKey(key));
            // Writing the key to a tag and reading it back must give the same instance, not a new
            // equal key.
            assertSame(key, AEKey.fromTagGeneric(RegistryAccess.EMPTY, key.toTagGeneric(RegistryAccess.EMPTY)));

            // 1,234,567 is large enough to show grouping in the slot format and small enough for
            // every codec.
            var stack = new GenericStack(key, 1_234_567L);
            assertEquals(stack, GenericStack.readTag(RegistryAccess.EMPTY, GenericStack.writeTag(RegistryAccess.EMPTY, stack)));
            var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
            GenericStack.STREAM_CODEC.encode(buffer, stack);
            assertEquals(stack, GenericStack.STREAM_CODEC.decode(buffer));
            assertEquals("1234567", key.formatAmount(stack.amount(), AmountFormat.FULL));
            // The slot format cuts 1,234,567 down to thousands: "1234k".
            assertEquals("1234k", key.formatAmount(stack.amount(), AmountFormat.SLOT));
        }
        assertFalse(DEAE2Keys.isCustomKey(AEItemKey.of(Items.BOOK)));
        // A throwaway fluid subclass gives an AE2 fluid key with no registration, which must still
        // not count as custom.
        assertFalse(DEAE2Keys.isCustomKey(AEFluidKey.of(new Fluid() {
            @Override
            public Item getBucket() {
                return Items.BUCKET;
            }
        })));
    }

    @Test
    void keyTypesResolveByIdAndRefuseUnknownsAndDuplicates() {
        // A resource group in data names its key type by id; the type's codec reads the rest.
        var type = AEKeyType.CODEC.parse(JsonOps.INSTANCE, new JsonPrimitive("data_energistics:echo")).getOrThrow();
        // The echo key carries no fields of its own, so its codec reads an empty object and
        // returns the singleton.
        assertSame(EchoKey.of(), type.codec().codec().parse(JsonOps.INSTANCE, new JsonObject()).getOrThrow());
        assertTrue(AEKeyType.CODEC.parse(JsonOps.INSTANCE, new JsonPrimitive("data_energistics:missing")).isError());

        var saved = DataKey.of().toTagGeneric(RegistryAccess.EMPTY);
        // Only the type field is overwritten, so a null result comes from the unknown type alone.
        saved.putString(AEKey.TYPE_FIELD, "data_energistics:missing");
        assertNull(AEKey.fromTagGeneric(RegistryAccess.EMPTY, saved));
        // An empty tag has no type at all and reads as null rather than failing.
        assertNull(GenericStack.readTag(RegistryAccess.EMPTY, new CompoundTag()));

        // DATA is already registered when the mod starts, so registering it again through the
        // registry throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> DEAE2Keys.REGISTRY.register(new AeKeyTypeRegistration(DEAE2Keys.DATA)));
        assertFalse(AEKeyType.items().contains(DataKey.of()));
    }
}
