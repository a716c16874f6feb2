// Stand-in for Minecraft's Blocks: the vanilla blocks this project names, registered when the class loads.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("air"),
            new Block(BlockBehaviour.Properties.of()));
    public static final Block FIRE = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace("fire"),
            new Block(BlockBehaviour.Properties.of()));

    private Blocks() {
    }
}
