// Stand-in for Goety's ModDamageSource: damage source checks.
package com.Polarice3.Goety.utils;

import net.minecraft.world.damagesource.DamageSource;

public final class ModDamageSource {
    private ModDamageSource() {
    }

    /** A blow struck by the attacker itself, not through a projectile or another entity. */
    public static boolean physicalAttacks(DamageSource source) {
        return source.getEntity() != null && source.getDirectEntity() == source.getEntity();
    }
}
