// Stand-in for Goety's SEHelper: soul energy rules. Every mob gives the configured default, and no player wears the
// equipment that would raise the multiplier above 1 in the stand-in world.
package com.Polarice3.Goety.utils;

import com.Polarice3.Goety.config.MainConfig;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class SEHelper {
    private SEHelper() {
    }

    public static int getSoulGiven(LivingEntity victim) {
        return MainConfig.DefaultSoulGiven.get();
    }

    public static int SoulMultiply(Player player, DamageSource source) {
        return 1;
    }
}
