// Stand-in for Minecraft's Tiers: the vanilla tool materials the mod's tools are made of.
package net.minecraft.world.item;

public enum Tiers implements Tier {
    /**
     * Only netherite is defined here, with the game's values; the game's Tiers also has wood,
     * stone, iron, diamond and gold.
     */
    NETHERITE(2031, 9.0F, 4.0F, 15);

    private final int uses;
    private final float speed;
    private final float damage;
    private final int enchantmentValue;

    Tiers(int uses, float speed, float damage, int enchantmentValue) {
        this.uses = uses;
        this.speed = speed;
        this.damage = damage;
        this.enchantmentValue = enchantmentValue;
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
        return enchantmentValue;
    }
}
