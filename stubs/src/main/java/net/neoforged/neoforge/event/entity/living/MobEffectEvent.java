// Stand-in for NeoForge's MobEffectEvent: a living entity's effects being checked, added, removed or running out.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

import org.jspecify.annotations.Nullable;

public abstract class MobEffectEvent extends LivingEvent {
    protected final @Nullable MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity living, @Nullable MobEffectInstance effectInstance) {
        super(living);
        this.effectInstance = effectInstance;
    }

    public @Nullable MobEffectInstance getEffectInstance() {
        return effectInstance;
    }

    /** Cancelling keeps the effect on the entity. */
    public static class Remove extends MobEffectEvent implements ICancellableEvent {
        private final Holder<MobEffect> effect;

        public Remove(LivingEntity living, Holder<MobEffect> effect, @Nullable MobEffectInstance instance) {
            super(living, instance);
            this.effect = effect;
        }

        public Holder<MobEffect> getEffect() {
            return effect;
        }
    }

    /** Asks whether an effect may be added; DEFAULT leaves it to the effect itself. */
    public static class Applicable extends MobEffectEvent {
        public enum Result { APPLY, DO_NOT_APPLY, DEFAULT }

        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity living, MobEffectInstance effectInstance) {
            super(living, effectInstance);
        }

        @Override
        public MobEffectInstance getEffectInstance() {
            return effectInstance;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        public Result getResult() {
            return result;
        }

        /**
         * DEFAULT counts as apply here with no further check, unlike NeoForge, where DEFAULT
         * defers to the entity's own check of whether it can be affected by the effect.
         */
        public boolean getApplicationResult() {
            return result == Result.APPLY || result == Result.DEFAULT;
        }
    }

    /** Posted after an effect was added or replaced an older one. */
    public static class Added extends MobEffectEvent {
        private final @Nullable MobEffectInstance oldEffectInstance;
        private final @Nullable Entity source;

        public Added(LivingEntity living, @Nullable MobEffectInstance oldEffectInstance, MobEffectInstance newEffectInstance,
                     @Nullable Entity source) {
            super(living, newEffectInstance);
            this.oldEffectInstance = oldEffectInstance;
            this.source = source;
        }

        @Override
        public MobEffectInstance getEffectInstance() {
            return effectInstance;
        }

        public @Nullable MobEffectInstance getOldEffectInstance() {
            return oldEffectInstance;
        }

        public @Nullable Entity getEffectSource() {
            return source;
        }
    }

    /** Posted when an effect runs out. */
    public static class Expired extends MobEffectEvent {
        public Expired(LivingEntity living, MobEffectInstance effectInstance) {
            super(living, effectInstance);
        }
    }
}
