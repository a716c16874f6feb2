/*
 * Runs the push/pull field of a thrown Data Trident on the server, once per call. The thrown stack
 * must be a DataTridentItem with the TRIDENT_FIELD research and hold 8 AE, which is spent for that
 * call. Each living non-player within 4 blocks is then nudged, but only if the chunks between it
 * and the trident are loaded and no block collider lies between them. The stack's attract flag
 * sets whether targets move toward or away from the trident.
 */
package com.cyledex.data_energistics.common.item.trident;

import appeng.api.config.Actionable;

import com.cyledex.data_energistics.common.item.powered.PoweredToolResearch;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class TridentMobField {
    private TridentMobField() {
    }

    public static void tick(ThrownTrident trident) {
        if (trident.level().isClientSide || trident.isRemoved()) {
            return;
        }
        ItemStack stack = trident.getWeaponItem();
        if (!(stack.getItem() instanceof DataTridentItem item)
                || !PoweredToolResearch.has(stack, PoweredToolResearch.TRIDENT_FIELD)) {
            return;
        }
        // Simulating first means a stack holding less than 8 AE is not partly drained.
        double cost = 8.0D;
        if (item.extractAEPower(stack, cost, Actionable.SIMULATE) < cost) {
            return;
        }
        item.extractAEPower(stack, cost, Actionable.MODULATE);
        Vec3 from = trident.position();
        // The box reaches 4 blocks beyond the trident's box, and the squared-distance check below
        // trims it to a 4-block sphere, since 4 squared is 16.
        AABB range = trident.getBoundingBox().inflate(4.0D);
        for (LivingEntity target : trident.level().getEntitiesOfClass(
                LivingEntity.class,
                range,
                candidate -> !(candidate instanceof Player) && candidate.isAlive())) {
            if (target.distanceToSqr(from) > 16.0D) {
                continue;
            }
            // Chunk presence is checked first so the raycast runs only across chunks the level
            // has.
            if (!loadedPath(trident.level(), from, target.position())) {
                continue;
            }
            Vec3 to = target.getBoundingBox().getCenter();
            HitResult block = trident.level().clip(new ClipContext(
                    from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, trident));
            // Any block collider hit means a wall stands between the trident and the target, so
            // the target is skipped.
            if (block.getType() != HitResult.Type.MISS) {
                continue;
            }
            Vec3 direction = to.subtract(from);
            // 0.04 is 0.2 squared, so targets whose center is within 0.2 blocks are skipped before
            // normalizing a near-zero vector.
            if (direction.lengthSqr() < 0.04D) {
                continue;
            }
            // The direction points from the trident to the target. A positive 0.08 push drives the
            // target away, and the negative value pulls it in.
            direction = direction.normalize().scale(DataTridentItem.isAttracting(stack) ? -0.08D : 0.08D);
            target.setDeltaMovement(target.getDeltaMovement().add(direction));
            // Flags the velocity change so it is applied and sent like a knockback.
            target.hasImpulse = true;
        }
    }

    /**
     * Shifting floored block coordinates right by 4 gives chunk coordinates. Example: x from -3.5
     * to 20.2 floors to -4 and 20, which gives chunks -1 to 1, and every chunk in that rectangle
     * must be present.
     */
    private static boolean loadedPath(Level level, Vec3 from, Vec3 to) {
        int minX = Mth.floor(Math.min(from.x, to.x)) >> 4;
        int maxX = Mth.floor(Math.max(from.x, to.x)) >> 4;
        int minZ = Mth.floor(Math.min(from.z, to.z)) >> 4;
        int maxZ = Mth.floor(Math.max(from.z, to.z)) >> 4;
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                if (!level.hasChunk(x, z)) {
                    return false;
                }
            }
        }
        return true;
    }
}
