// Stand-in for Minecraft's LivingEntity: an entity that lives, wears items in its equipment slots (its hands among
// them), uses the item in one hand, and carries mob effects whose attribute modifiers set its attribute values
// (max health among them). Health is synced entity data; DATA_HEALTH_ID and lastHurt are public, as the mod's
// access transformer makes them.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

import org.jspecify.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** The body's facing in degrees, 0 facing south (+z), increasing clockwise seen from above. */
    public float yBodyRot;

    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    public static final AttributeModifier SPEED_MODIFIER_SPRINTING = new AttributeModifier(
            ResourceLocation.withDefaultNamespace("sprinting"), 0.3F, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    protected int lastHurtByPlayerTime;
    protected int deathScore;
    private @Nullable Player lastHurtByPlayer;
    private @Nullable LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private float absorptionAmount;
    private final CombatTracker combatTracker = new CombatTracker(this);
    /** Private in Minecraft; the mod's access transformer makes it public. */
    public static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    /** The last damage taken within the invulnerability window; protected in Minecraft, public by the access transformer. */
    public float lastHurt;
    private boolean dead;
    private @Nullable DamageSource lastDamageSource;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    public boolean swinging;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public int swingTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.blocksBuilding = true;
        entityData.set(DATA_HEALTH_ID, getMaxHealth());
    }

    protected LivingEntity(UUID uuid) {
        super(uuid);
        this.blocksBuilding = true;
        entityData.set(DATA_HEALTH_ID, getMaxHealth());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    /**
     * Nothing is read or written, so health, absorption, effects and equipment do not survive a
     * save and load. Minecraft stores all of them.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    /** The attribute's value: its base, its modifiers and those of the active effects (see AttributeInstance). */
    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }

    /** Every attribute is present in the stand-in: an instance is made on first use. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute.value(), key -> new AttributeInstance(attribute, () -> {
            java.util.List<AttributeModifier> modifiers = new java.util.ArrayList<>();
            for (MobEffectInstance instance : activeEffects.values()) {
                instance.getEffect().value().createModifiers(instance.getAmplifier(), (holder, modifier) -> {
                    if (holder.value() == attribute.value()) {
                        modifiers.add(modifier);
                    }
                });
            }
            return modifiers;
        }));
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    public @Nullable MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    /**
     * Adds the effect, or replaces a present one that is weaker or shorter at the same strength, once NeoForge's
     * Applicable event allows it; posts Added before the effect is in place.
     */
    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        MobEffectEvent.Applicable applicable = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, instance));
        if (applicable.getResult() == MobEffectEvent.Applicable.Result.DO_NOT_APPLY) {
            return false;
        }
        MobEffectInstance present = activeEffects.get(instance.getEffect().value());
        // A weaker or shorter present effect is replaced outright. Minecraft's update would keep
        // it as a hidden effect under the new one.
        if (present != null && (present.getAmplifier() > instance.getAmplifier()
                || present.getAmplifier() == instance.getAmplifier() && (present.isInfiniteDuration()
                || !instance.isInfiniteDuration() && present.getDuration() >= instance.getDuration()))) {
            return false;
        }
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, present, instance, source));
        activeEffects.put(instance.getEffect().value(), instance);
        onAttributesChanged();
        return true;
    }

    /** Puts the effect on without asking or comparing. */
    public void forceAddEffect(MobEffectInstance instance, @Nullable Entity source) {
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, activeEffects.get(instance.getEffect().value()), instance, source));
        activeEffects.put(instance.getEffect().value(), instance);
        onAttributesChanged();
    }

    /** A listener may cancel NeoForge's Remove event and keep the effect. */
    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance present = activeEffects.get(effect.value());
        if (present == null || NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect, present)).isCanceled()) {
            return false;
        }
        activeEffects.remove(effect.value());
        onAttributesChanged();
        return true;
    }

    public boolean removeAllEffects() {
        boolean removed = false;
        for (MobEffectInstance instance : java.util.List.copyOf(activeEffects.values())) {
            removed |= removeEffect(instance.getEffect());
        }
        return removed;
    }

    /** Counts every effect down one tick and drops those that ran out, posting Expired for each. */
    protected void tickEffects() {
        for (MobEffectInstance instance : java.util.List.copyOf(activeEffects.values())) {
            if (!instance.tick()) {
                activeEffects.remove(instance.getEffect().value());
                NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, instance));
                onAttributesChanged();
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        tickEffects();
        updatingUsingItem();
        // The swing always lasts 6 ticks here, and a new swing may start from tick 3. Minecraft
        // lengthens or shortens the swing with haste, conduit power and mining fatigue.
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
    }

    /** Starts the hand's swing; the stand-in sends nothing to trackers. */
    public void swing(InteractionHand hand, boolean updateSelf) {
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    /** Ticks the item in use: its use tick, then one tick less to go; when none are left its use ends. */
    private void updatingUsingItem() {
        if (!isUsingItem()) return;
        useItem.onUseTick(level(), this, useItemRemaining);
        // When the count reaches zero, the use simply stops. Minecraft's completeUsingItem would
        // first call the item's finishUsingItem, for example eating or drinking.
        if (isUsingItem() && --useItemRemaining <= 0) {
            stopUsingItem();
        }
    }

    /** Lets go of the item in use: the item's release sees how many ticks were left. */
    public void releaseUsingItem() {
        if (!isUsingItem()) return;
        useItem.releaseUsing(level(), this, useItemRemaining);
        stopUsingItem();
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    private void onAttributesChanged() {
        if (getHealth() > getMaxHealth()) {
            setHealth(getMaxHealth());
        }
    }

    public float getHealth() {
        return entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        entityData.set(DATA_HEALTH_ID, Math.clamp(health, 0.0F, getMaxHealth()));
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !isDeadOrDying();
    }

    /**
     * Posts NeoForge's EntityInvulnerabilityCheckEvent (an invulnerable entity ignores the hit; vanilla's answer here is
     * only a removed entity's), LivingIncomingDamageEvent (cancelling stops the hit) and LivingDamageEvent.Pre, takes
     * absorption first, then health; no armour or invulnerability ticks. False when already dead or none was dealt.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (NeoForge.EVENT_BUS.post(new EntityInvulnerabilityCheckEvent(this, source, isRemoved())).isInvulnerable()) {
            return false;
        }
        if (isDeadOrDying() || amount <= 0.0F) {
            return false;
        }
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled() || incoming.getAmount() <= 0.0F) {
            return false;
        }
        lastDamageSource = source;
        if (source.getEntity() instanceof Player player) {
            setLastHurtByPlayer(player);
        } else if (source.getEntity() instanceof LivingEntity mob) {
            setLastHurtByMob(mob);
        }
        float damage = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, incoming.getAmount())).getNewDamage();
        float absorbed = Math.min(absorptionAmount, Math.max(damage, 0.0F));
        setAbsorptionAmount(absorptionAmount - absorbed);
        damage -= absorbed;
        if (damage <= 0.0F) {
            return absorbed > 0.0F;
        }
        combatTracker.recordDamage(source, damage);
        setHealth(getHealth() - damage);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    public boolean isSleeping() {
        return false;
    }

    public void stopSleeping() {
    }

    /** Swings the limbs by how far the entity moved since the last tick (flying: in all three axes). */
    public void calculateEntityAnimation(boolean includeHeight) {
        double dx = getX() - xo;
        double dy = includeHeight ? getY() - yo : 0.0D;
        double dz = getZ() - zo;
        walkAnimation.update(Math.min((float) Math.sqrt(dx * dx + dy * dy + dz * dz) * 4.0F, 1.0F), 0.4F);
    }

    /**
     * No NeoForge LivingHealEvent is posted, so listeners cannot change or cancel the amount as
     * they can in Minecraft with NeoForge.
     */
    public void heal(float amount) {
        if (getHealth() > 0.0F) {
            setHealth(getHealth() + amount);
        }
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float absorptionAmount) {
        this.absorptionAmount = Math.max(absorptionAmount, 0.0F);
    }

    public void setLastHurtByPlayer(@Nullable Player player) {
        lastHurtByPlayer = player;
        lastHurtByPlayerTime = 100;
        setLastHurtByMob(player);
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    public @Nullable LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    /** The player who hit it last within 100 ticks, else the last mob that hurt it. */
    public @Nullable LivingEntity getKillCredit() {
        return lastHurtByPlayer != null && lastHurtByPlayerTime > 0 ? lastHurtByPlayer : lastHurtByMob;
    }

    public CombatTracker getCombatTracker() {
        return combatTracker;
    }

    public @Nullable DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    /** The stand-in's levels stop no rays, so any entity in the same level is in sight. */
    public boolean hasLineOfSight(Entity entity) {
        return entity.level() == level();
    }

    /** The equipment, loot and experience dropped on death; the stand-in has no loot tables and drops nothing. */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
    }

    /** Places a wither rose where a wither killed this entity; the stand-in has no wither. */
    protected void createWitherRose(@Nullable LivingEntity killer) {
    }

    /** NeoForge's LivingDeathEvent may cancel the death. The stand-in has no death animation: a dying entity leaves its level at once. */
    public void die(DamageSource source) {
        if (CommonHooks.onLivingDeath(this, source)) {
            return;
        }
        // Unlike Minecraft's die, nothing else runs here. There is no killer's awardKillScore or
        // killedEntity, no dropAllDeathLoot, no createWitherRose, and no death record in the
        // combat tracker.
        if (!dead) {
            dead = true;
            discard();
        }
    }

    /** The experience the entity drops when killed; only the base reward, no enchantment or rule applies. */
    public final int getExperienceReward(ServerLevel level, @Nullable Entity killer) {
        return getBaseExperienceReward();
    }

    protected int getBaseExperienceReward() {
        return 0;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    /** The arm of the main hand; the stand-in's living entities are right-handed. */
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    /** Starts using the hand's item for its use duration, as holding the use key does. */
    public void startUsingItem(InteractionHand hand) {
        // No NeoForge item-use start event is posted. Listeners therefore cannot change the
        // duration or cancel the use as they can in Minecraft with NeoForge.
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            useItemRemaining = stack.getUseDuration(this);
        }
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public int getUseItemRemainingTicks() {
        return isUsingItem() ? useItemRemaining : 0;
    }

    /** Lets go of the item in use without releasing it (nothing is fired). */
    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }
}
