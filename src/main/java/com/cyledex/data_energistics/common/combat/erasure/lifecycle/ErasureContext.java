/*
 * Opens a scoped erasure of a living target, intended for try-with-resources. The constructor
 * records the starting health, creates the target's ErasureState if needed and registers itself
 * there. close hands it back to that state. While the scope is open, current lets damage handling
 * look up the active context, but only for a generic-kill cause on the same entity. initiator
 * resolves the stored UUID to an entity when one is needed.
 */
package com.cyledex.data_energistics.common.combat.erasure.lifecycle;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

/** Scoped erasure of a living target, registered on the target's erasure state until closed. */
public final class ErasureContext implements AutoCloseable {
    private final LivingEntity target;
    private final UUID strikeId;
    private final UUID executionId;
    private final @Nullable UUID initiatorId;
    private final ErasureState state;
    private final float initialHealth;

    public ErasureContext(
            LivingEntity target,
            UUID strikeId,
            UUID executionId,
            @Nullable UUID initiatorId
    ) {
        // Server-thread only, matching EntityErasure; construction throws otherwise.
        if (!(target.level() instanceof ServerLevel level) || !level.getServer().isSameThread()) {
            throw new IllegalStateException("Living erasure must execute on its server thread");
        }
        this.target = target;
        this.strikeId = strikeId;
        this.executionId = executionId;
        this.initiatorId = initiatorId;
        // Captured before state.begin, so it reflects health before any erasure effects.
        this.initialHealth = target.getHealth();
        this.state = ErasureAttachments.begin(target);
        state.begin(this);
    }

    public static @Nullable ErasureContext current(LivingEntity target, DamageSource cause) {
        ErasureState state = ErasureAttachments.find(target);
        ErasureContext context = state == null ? null : state.context();
        // The reference check ensures the registered context belongs to this exact entity object.
        // Any cause other than GENERIC_KILL yields null even while a context is open.
        return context != null
                && context.target == target
                && cause.is(DamageTypes.GENERIC_KILL)
                ? context
                : null;
    }

    public UUID strikeId() {
        return strikeId;
    }

    public UUID executionId() {
        return executionId;
    }

    public @Nullable UUID initiatorId() {
        return initiatorId;
    }

    public @Nullable LivingEntity initiator() {
        if (initiatorId == null) {
            return null;
        }
        ServerLevel level = (ServerLevel) target.level();
        // Looks in the target's own level first. If nothing living is found there, it falls back
        // to the online player with that UUID, which may be in another level, or null if there is
        // none.
        Entity entity = level.getEntity(initiatorId);
        return entity instanceof LivingEntity living
                ? living
                : level.getServer().getPlayerList().getPlayer(initiatorId);
    }

    public ErasureState state() {
        return state;
    }

    public float initialHealth() {
        return initialHealth;
    }

    @Override
    public void close() {
        // Delegates to the state, passing this context so the state can tell which registration is
        // ending.
        state.close(this);
    }
}
