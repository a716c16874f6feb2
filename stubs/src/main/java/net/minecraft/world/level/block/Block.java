// Stand-in for Minecraft's Block: a registered kind of block; it has no shape, state or behaviour here.
package net.minecraft.world.level.block;

public class Block {
}
