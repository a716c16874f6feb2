/*
 * Tags an entity as a cannon payload by attaching its shooter's UUID, then rebuilds the damage
 * sources it causes so they name that shooter. mark must run before source can attribute anything.
 * Otherwise source returns the native source unchanged: off the server, without the tag, with an
 * empty owner, or when no entity with that UUID is found.
 */
package com.cyledex.data_energistics.common.entity.projectile.cannon;

import com.cyledex.data_energistics.common.data.DEAttachments;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

public final class CannonPayloadDamage {
    private CannonPayloadDamage() {
    }

    public static void mark(Entity payload, @Nullable Entity owner) {
        payload.setData(
                DEAttachments.CANNON_PAYLOAD_SOURCE,
                new CannonPayloadSource(owner == null ? Optional.empty() : Optional.of(owner.getUUID()))
        );
    }

    public static boolean isMarked(@Nullable Entity payload) {
        return payload != null && payload.hasData(DEAttachments.CANNON_PAYLOAD_SOURCE);
    }

    public static DamageSource source(Entity payload, DamageSource nativeSource) {
        if (!(payload.level() instanceof ServerLevel level) || !payload.hasData(DEAttachments.CANNON_PAYLOAD_SOURCE)) {
            return nativeSource;
        }
        CannonPayloadSource provenance = payload.getData(DEAttachments.CANNON_PAYLOAD_SOURCE);
        if (provenance.owner().isEmpty()) {
            return nativeSource;
        }
        // Online players are looked up first through the server-wide player list; only if none
        // matches is the UUID searched among entities in the payload's own level.
        Entity owner = level.getServer().getPlayerList().getPlayer(provenance.owner().get());
        if (owner == null) {
            owner = level.getEntity(provenance.owner().get());
        }
        return owner == null ? nativeSource : new DamageSource(nativeSource.typeHolder(), payload, owner);
    }
}
