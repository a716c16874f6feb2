/*
 * Round-trips radar deltas through the stream codec by encoding into a fresh buffer and decoding
 * straight back, then compares fields, and checks the target snapshot's saved-data codec when
 * velocity is missing. The second test pins the encoder's limits: a binary value above 32 or more
 * than 128 changed targets make encoding throw, while exactly 32 and exactly 128 still pass.
 */
package com.cyledex.data_energistics.common.weapon.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.weapon.platform.protocol.RadarDelta;
import com.cyledex.data_energistics.common.weapon.platform.protocol.TargetSnapshot;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.EncoderException;

import it.unimi.dsi.fastutil.ints.IntList;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Collections;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.connection.ConnectionType;

import org.junit.jupiter.api.Test;

/** The radar's deltas as they travel to the client, and the bounds they carry. */
class RadarDeltaTest {
    /**
     * Only the entity id and the binary value vary between calls, and the name ends in the entity
     * id, so decoded targets can be told apart.
     */
    static TargetSnapshot target(int entity, int binary) {
        return new TargetSnapshot(entity, 12.5f, 20f, binary, 0xFF5555, Component.translatable("entity.minecraft.zombie").append(" #" + entity),
                new Vec3(1, 64, 1), new Vec3(1.6, 66, 1.6), new Vec3(0, -0.08, 0.1), true);
    }

    static RadarDelta sent(RadarDelta delta) {
        // Encode and decode share one buffer, so the decoder reads exactly what the encoder wrote,
        // in the same order.
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
        RadarDelta.STREAM_CODEC.encode(buffer, delta);
        return RadarDelta.STREAM_CODEC.decode(buffer);
    }

    @Test
    void deltasReachTheClientWholeWithTheTargetsNamesAndRemovals() {
        var delta = new RadarDelta(false, ObjectList.of(target(7, 32), target(9, 0)), IntList.of(3, 4));
        var received = sent(delta);
        assertEquals(delta.changed().get(0).name().getString(), received.changed().get(0).name().getString());
        assertEquals(delta.removed(), received.removed());
        assertEquals(new Vec3(1.6, 66, 1.6), received.changed().get(0).maximumPosition());
        // A binary value of exactly 32 survives the round trip, while 33 is refused in the other
        // test.
        assertEquals(32, received.changed().get(0).binary());
        // A saved target without velocity reads as standing still.
        var json = TargetSnapshot.CODEC.encodeStart(JsonOps.INSTANCE, target(1, 0)).getOrThrow().getAsJsonObject();
        json.remove("velocity");
        assertEquals(Vec3.ZERO, TargetSnapshot.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow().velocity());
    }

    @Test
    void moreThan32BinaryLayersOr128ChangedTargetsDoNotEncode() {
        // The exception comes from encoding, so the decode inside sent is never reached.
        assertThrows(EncoderException.class, () -> sent(new RadarDelta(false, ObjectList.of(target(1, 33)), IntList.of())));
        var many = new ObjectArrayList<TargetSnapshot>(Collections.nCopies(129, target(1, 1)));
        assertThrows(EncoderException.class, () -> sent(new RadarDelta(true, many, IntList.of())));
        // 128 copies is the largest batch that encodes, and the reset flag comes back true.
        assertTrue(sent(new RadarDelta(true, new ObjectArrayList<>(Collections.nCopies(128, target(1, 1))), IntList.of())).reset());
    }
}
