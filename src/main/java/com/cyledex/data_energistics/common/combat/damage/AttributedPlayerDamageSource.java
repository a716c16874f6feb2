/*
 * Builds player-attack damage for an owner UUID. It uses the owner's online player as the causing
 * entity and keeps the UUID for later lookup.
 */
package com.cyledex.data_energistics.common.combat.damage;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;

/** Player-attack damage attributed to an owner identified by UUID. */
public final class AttributedPlayerDamageSource extends DamageSource {
    private final UUID ownerId;

    public AttributedPlayerDamageSource(ServerLevel level, UUID ownerId) {
        // getPlayer returns null when the owner is not online. The causing entity may then be
        // absent, while ownerId still identifies the owner.
        super(
                level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                        .getHolderOrThrow(DamageTypes.PLAYER_ATTACK),
                level.getServer().getPlayerList().getPlayer(ownerId)
        );
        this.ownerId = ownerId;
    }

    public UUID ownerId() {
        return ownerId;
    }
}
