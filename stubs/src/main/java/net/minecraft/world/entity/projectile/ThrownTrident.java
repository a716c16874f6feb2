// Stand-in for Minecraft's ThrownTrident: a thrown trident entity holding its trident stack; no flight is simulated.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ThrownTrident extends AbstractArrow {
    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
        super(type, level);
    }

    public ThrownTrident(Level level, LivingEntity shooter, ItemStack pickupItemStack) {
        // Minecraft's constructor also records the stack's loyalty level and enchantment glint;
        // this stub keeps only the stack.
        super(EntityType.TRIDENT, shooter, level, pickupItemStack, null);
    }

    public ItemStack getWeaponItem() {
        return getPickupItemStackOrigin();
    }
}
