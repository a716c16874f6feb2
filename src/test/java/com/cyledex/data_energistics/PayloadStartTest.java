package com.cyledex.data_energistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.network.packets.input.KeyStatePayload;
import com.cyledex.data_energistics.util.input.SyncedKeyMapping;
import com.cyledex.data_energistics.util.input.SyncedKeyMappings;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.ints.Int2BooleanOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

/** The start registers the mod's payloads, each once and in its direction, and a sent payload reaches its handler. */
class PayloadStartTest {
    @Test
    void startRegistersPayloadsThatReachTheirHandlers() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        var keyState = PayloadRegistrar.registration(KeyStatePayload.TYPE.id()).orElseThrow();
        assertTrue(keyState.toServer());
        assertEquals("26.10.27", keyState.version());
        assertFalse(PayloadRegistrar.registration(Data_Energistics.id("sanctifier_carry")).orElseThrow().toServer());

        var player = new ServerPlayer(new GameProfile(UUID.randomUUID(), "Steve"));
        List<Boolean> received = new ArrayList<>();
        var bucket = SyncedKeyMappings.DEPOT_BUCKET.registerGlobalListener((who, mapping, down) -> received.add(down));
        int id = IntStream.range(0, 256).filter(i -> SyncedKeyMapping.getFromSyncId(i) == bucket).findFirst().orElseThrow();
        PayloadRegistrar.deliver(new KeyStatePayload(new Int2BooleanOpenHashMap(Map.of(id, true))), true,
                PayloadRegistrar.directContext(player), RegistryAccess.EMPTY);
        assertEquals(List.of(true), received);
    }
}
