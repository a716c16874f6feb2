// Stand-in for Minecraft's Tier: the material of a tiered tool (durability, speed, damage bonus, enchantability).
package net.minecraft.world.item;

public interface Tier {
    int getUses();

    float getSpeed();

    float getAttackDamageBonus();

    int getEnchantmentValue();
}
