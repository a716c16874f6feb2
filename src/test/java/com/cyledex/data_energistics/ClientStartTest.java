package com.cyledex.data_energistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.data.DEParticles;
import com.cyledex.data_energistics.integration.MOD;

import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod started as NeoForge starts it on a client, with JEI beside it. Each test class runs in its own JVM. */
class ClientStartTest {
    private static StandInLoader.Loaded loaded;

    @BeforeAll
    static void start() throws Exception {
        loaded = StandInLoader.start(Dist.CLIENT, "jei");
    }

    @Test
    void constructsTheModAndFillsItsRegisters() {
        assertTrue(loaded.constructed().stream().anyMatch(Data_Energistics.class::isInstance));
        assertEquals(DEParticles.RAIL_STEAM.get(), BuiltInRegistries.PARTICLE_TYPE.get(Data_Energistics.id("rail_steam")));
        assertEquals("data_energistics:radix_redundancy", DEParticles.RADIX_REDUNDANCY.getId().toString());
        assertTrue(Data_Energistics.isClientSide());
    }

    @Test
    void modChecksAnswerFromTheLoadersList() {
        assertTrue(Data_Energistics.isModLoaded("jei"));
        assertFalse(Data_Energistics.isModLoaded("emi"));
        assertTrue(MOD.JEI.isLoaded());
        assertFalse(MOD.EMI.isLoaded());
        // both of its ids must be there
        assertFalse(MOD.XAERO_WORLD_MAP.isLoaded());
    }
}
