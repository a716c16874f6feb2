// Stand-in for Minecraft's DamageTypes: the vanilla damage types the mod deals.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;

public final class DamageTypes {
    public static final Holder<DamageType> PLAYER_ATTACK = new Holder.Reference<>(new DamageType("player"));
    public static final Holder<DamageType> GENERIC = new Holder.Reference<>(new DamageType("generic"));

    private DamageTypes() {
    }
}
