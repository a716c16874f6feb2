// Stand-in for AE2's AEBlocks: the AE2 blocks this project names (the condenser only as its block item).
package appeng.core.definitions;

import appeng.block.crafting.PatternProviderBlock;
import appeng.block.misc.InterfaceBlock;
import appeng.block.networking.CableBusBlock;
import appeng.block.networking.ControllerBlock;

import net.minecraft.world.item.Item;

public final class AEBlocks {
    public static final ItemDefinition<Item> CONDENSER = new ItemDefinition<>("condenser", new Item(new Item.Properties()));

    public static final BlockDefinition<PatternProviderBlock> PATTERN_PROVIDER = new BlockDefinition<>("pattern_provider", new PatternProviderBlock());
    public static final BlockDefinition<InterfaceBlock> INTERFACE = new BlockDefinition<>("interface", new InterfaceBlock());
    public static final BlockDefinition<CableBusBlock> CABLE_BUS = new BlockDefinition<>("cable_bus", new CableBusBlock());
    public static final BlockDefinition<ControllerBlock> CONTROLLER = new BlockDefinition<>("controller", new ControllerBlock());

    private AEBlocks() {
    }
}
