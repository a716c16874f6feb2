// Stand-in for Minecraft's Enchantment: an entry of the data-driven enchantment registry; its effects are not
// modelled, callers read enchantments by key and level.
package net.minecraft.world.item.enchantment;

public final class Enchantment {
}
