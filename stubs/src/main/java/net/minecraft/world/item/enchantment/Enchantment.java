// Stand-in for Minecraft's data-driven Enchantment: its description, the definition the anvil reads (supported items,
// maximum level, anvil cost) and the enchantments it excludes; no effects are applied.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Enchantment(Component description, Enchantment.EnchantmentDefinition definition, HolderSet<Enchantment> exclusiveSet) {
    /**
     * Minecraft's definition also holds primary items, costs and slots; this stub keeps only these
     * four values.
     */
    public static EnchantmentDefinition definition(HolderSet<Item> supportedItems, int weight, int maxLevel, int anvilCost) {
        return new EnchantmentDefinition(supportedItems, weight, maxLevel, anvilCost);
    }

    public int getMaxLevel() {
        return definition.maxLevel();
    }

    public int getAnvilCost() {
        return definition.anvilCost();
    }

    public boolean isSupportedItem(ItemStack stack) {
        return definition.supportedItems().contains(stack.getItemHolder());
    }

    /** Two different enchantments are compatible unless either one excludes the other. */
    public static boolean areCompatible(Holder<Enchantment> first, Holder<Enchantment> second) {
        return !first.equals(second) && !first.value().exclusiveSet().contains(second) && !second.value().exclusiveSet().contains(first);
    }

    public record EnchantmentDefinition(HolderSet<Item> supportedItems, int weight, int maxLevel, int anvilCost) {
    }
}
