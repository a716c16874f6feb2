// Stand-in for NeoForge's VanillaGuiLayers: the ids of Minecraft's own HUD layers, which mods' layers are placed around.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    public static final ResourceLocation FOOD_LEVEL = ResourceLocation.withDefaultNamespace("food_level");

    private VanillaGuiLayers() {
    }
}
