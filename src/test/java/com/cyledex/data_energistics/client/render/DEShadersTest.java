/*
 * Starts the client and then reads the domain-flow and ore-outline shaders from DEShaders. It
 * checks their name and vertex formats, sets uniforms with the value kinds the renderers use, and
 * reads the raw buffers back.
 */
package com.cyledex.data_energistics.client.render;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cyledex.data_energistics.client.registry.DEShaders;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.util.Objects;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The started client loads the domain-flow and ore-outline shaders with the uniforms their renderers set. */
class DEShadersTest {
    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.CLIENT);
    }

    @Test
    void shadersLoadWithUniformsOfTheKindsTheRenderersSet() {
        var flow = DEShaders.getDomainFlow();
        assertEquals("data_energistics:domain_flow", flow.getName());
        assertEquals(DefaultVertexFormat.POSITION_TEX_COLOR, flow.getVertexFormat());
        // Looking up FlowTime safely and setting a float on it must not throw.
        assertDoesNotThrow(() -> flow.safeGetUniform("FlowTime").set(12.5F));

        var ore = DEShaders.getOreOutline();
        assertEquals(DefaultVertexFormat.POSITION_COLOR, ore.getVertexFormat());
        // The ore renderer sets the centre as floats, the radius and the section origin as ints.
        ore.safeGetUniform("ScanCenter").set(10.5F, -3.25F);
        // 32 * 32 is stored as an int, so it reads back as 1024 at index 0.
        ore.safeGetUniform("ScanRadiusSquared").set(32 * 32);
        ore.safeGetUniform("SectionOrigin").set(16, -48);
        assertEquals(1024, Objects.requireNonNull(ore.getUniform("ScanRadiusSquared")).getIntBuffer().get(0));
        // The section origin's second component, -48, is at index 1 of the int buffer.
        assertEquals(-48, Objects.requireNonNull(ore.getUniform("SectionOrigin")).getIntBuffer().get(1));
        Uniform center = Objects.requireNonNull(ore.getUniform("ScanCenter"));
        assertEquals(-3.25F, center.getFloatBuffer().get(1));
        // ScanCenter is a float uniform. Setting ints on it throws IllegalStateException, so the
        // value kind must match the uniform.
        assertThrows(IllegalStateException.class, () -> center.set(1, 2));
    }
}
