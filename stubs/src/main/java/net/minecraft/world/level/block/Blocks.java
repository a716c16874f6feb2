// Stand-in for Minecraft's Blocks: the vanilla blocks this project names or its runs place, registered when the
// class loads.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().replaceable());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of());
    public static final Block FIRE = register("fire", BlockBehaviour.Properties.of().replaceable());

    private Blocks() {
    }

    private static Block register(String name, BlockBehaviour.Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), new Block(properties));
    }
}
