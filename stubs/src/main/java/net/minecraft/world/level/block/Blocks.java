// Stand-in for Minecraft's Blocks: the vanilla blocks this project names or its runs place, registered when the
// class loads.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().replaceable().noCollission()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().strength(1.5f, 6f)));
    /**
     * Fire is a plain block here that still collides and has no instabreak; the game's fire is a
     * FireBlock with no collision that breaks at once.
     */
    public static final Block FIRE = register("fire", new Block(BlockBehaviour.Properties.of().replaceable()));
    public static final Block BARRIER = register("barrier", new Block(BlockBehaviour.Properties.of().strength(-1f, 3600000f)));
    public static final Block LIGHT_BLUE_STAINED_GLASS = register("light_blue_stained_glass", new Block(BlockBehaviour.Properties.of().strength(0.3f)));
    public static final Block CYAN_STAINED_GLASS = register("cyan_stained_glass", new Block(BlockBehaviour.Properties.of().strength(0.3f)));
    public static final Block IRON_ORE = register("iron_ore", new Block(BlockBehaviour.Properties.of().strength(3f, 3f)));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(BlockBehaviour.Properties.of().strength(3f, 3f)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER,
            BlockBehaviour.Properties.of().replaceable().noCollission().strength(100f)));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
