// Stand-in for Minecraft's BlockState: a block with its property values; the stand-in carries no properties.
package net.minecraft.world.level.block.state;

public class BlockState {
}
