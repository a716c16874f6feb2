// Stand-in for Minecraft's Attributes: the vanilla attributes the mod's items modify.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    /**
     * None of these has a range, where Minecraft's ranged versions clamp attack damage to 0..2048
     * and max health to 1..1024.
     */
    public static final Holder<Attribute> ATTACK_DAMAGE =
            new Holder.Reference<>(new Attribute("attribute.name.generic.attack_damage", 2.0) { });
    public static final Holder<Attribute> ATTACK_SPEED =
            new Holder.Reference<>(new Attribute("attribute.name.generic.attack_speed", 4.0) { });

    public static final Holder<Attribute> MAX_HEALTH =
            new Holder.Reference<>(new Attribute("attribute.name.generic.max_health", 20.0) { });

    public static final Holder<Attribute> ARMOR =
            new Holder.Reference<>(new Attribute("attribute.name.generic.armor", 0.0) { });
    public static final Holder<Attribute> MOVEMENT_SPEED =
            new Holder.Reference<>(new Attribute("attribute.name.generic.movement_speed", 0.7) { });
    public static final Holder<Attribute> SUBMERGED_MINING_SPEED =
            new Holder.Reference<>(new Attribute("attribute.name.player.submerged_mining_speed", 0.2) { });

    private Attributes() {
    }
}
