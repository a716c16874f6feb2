/*
 * Registers two core shaders with the shader event and keeps each instance in a static field set
 * by the event's load callback. The getters throw with a message if called before that callback
 * has run. domain_flow takes position-texture-colour vertices and ore_outline takes
 * position-colour vertices, so the vertex data fed to each must match its format.
 */
package com.cyledex.data_energistics.client.registry;

import com.cyledex.data_energistics.Data_Energistics;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.util.Objects;

import net.minecraft.client.renderer.ShaderInstance;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.jspecify.annotations.Nullable;

/**
 * The mod's core shaders: the stasis domain's flowing boundary and the prospecting ore outlines. Loaded with the
 * client's resources; reading one before then fails.
 */
public final class DEShaders {
    private static @Nullable ShaderInstance domainFlow;
    private static @Nullable ShaderInstance oreOutline;

    private DEShaders() {
    }

    /** Textured, coloured quads; FlowTime (seconds) moves the pattern along the u coordinate. */
    public static ShaderInstance getDomainFlow() {
        return Objects.requireNonNull(domainFlow, "domain_flow shader is not loaded");
    }

    /**
     * Coloured lines in section-relative positions; SectionOrigin (block x and z of the section) and ScanCenter
     * (player x and z) fade the lines out toward ScanRadiusSquared.
     */
    public static ShaderInstance getOreOutline() {
        return Objects.requireNonNull(oreOutline, "ore_outline shader is not loaded");
    }

    /**
     * Constructing a ShaderInstance reads the shader's resources and can throw IOException, which
     * propagates to the caller of this method.
     */
    public static void register(RegisterShadersEvent event) throws IOException {
        // The callback assigns the field, not this method, so the getters work only once the event
        // has delivered the shader.
        event.registerShader(new ShaderInstance(event.getResourceProvider(), Data_Energistics.id("domain_flow"),
                DefaultVertexFormat.POSITION_TEX_COLOR), shader -> domainFlow = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(), Data_Energistics.id("ore_outline"),
                DefaultVertexFormat.POSITION_COLOR), shader -> oreOutline = shader);
    }
}
