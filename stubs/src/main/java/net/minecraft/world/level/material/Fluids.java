// Stand-in for Minecraft's Fluids: the vanilla fluids this project names, registered under minecraft ids.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", () -> Items.AIR, () -> Blocks.AIR);
    public static final Fluid WATER = register("water", () -> Items.WATER_BUCKET, () -> Blocks.WATER);

    private Fluids() {
    }

    private static Fluid register(String name, Supplier<Item> bucket, Supplier<Block> block) {
        // Each fluid here is one anonymous source-only Fluid, with no flowing counterpart as
        // Minecraft's water has.
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), new Fluid() {
            @Override
            public Item getBucket() {
                return bucket.get();
            }

            @Override
            protected BlockState createLegacyBlock(FluidState state) {
                return block.get().defaultBlockState();
            }
        });
    }
}
