// Stand-in for Goety's ModTiers: its tool tiers (only the dark one is asked for).
package com.Polarice3.Goety.common.items;

import net.minecraft.world.item.Tier;

public enum ModTiers implements Tier {
    DARK(1561, 8.0F, 3.0F, 10);

    private final int uses;
    private final float speed;
    private final float damage;
    private final int enchantability;

    ModTiers(int uses, float speed, float damage, int enchantability) {
        this.uses = uses;
        this.speed = speed;
        this.damage = damage;
        this.enchantability = enchantability;
    }

    @Override
    public int getUses() {
        return uses;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public float getAttackDamageBonus() {
        return damage;
    }

    @Override
    public int getEnchantmentValue() {
        return enchantability;
    }
}
