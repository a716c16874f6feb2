// Stand-in for Minecraft's DamageSources: the factory of damage sources a level hands out.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource playerAttack(Player player) {
        return new DamageSource(DamageTypes.registry().getHolderOrThrow(DamageTypes.PLAYER_ATTACK), player);
    }

    public DamageSource generic() {
        return new DamageSource(DamageTypes.registry().getHolderOrThrow(DamageTypes.GENERIC), null);
    }
}
