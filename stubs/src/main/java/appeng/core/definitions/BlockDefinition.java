// Stand-in for AE2's BlockDefinition: one of AE2's blocks with its block item, registered under the ae2 namespace.
package appeng.core.definitions;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class BlockDefinition<T extends Block> extends ItemDefinition<BlockItem> {
    private final T block;

    public BlockDefinition(String name, T block) {
        super(name, new BlockItem(Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("ae2", name), block),
                new Item.Properties()));
        this.block = block;
    }

    public T block() {
        return block;
    }
}
