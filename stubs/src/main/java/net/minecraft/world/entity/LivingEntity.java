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
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** The body's facing in degrees, 0 facing south (+z), increasing clockwise seen from above. */
    public float yBodyRot;

    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    /** Private in Minecraft; the mod's access transformer makes it public. */
    public static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    /** The last damage taken within the invulnerability window; protected in Minecraft, public by the access transformer. */
    public float lastHurt;
    private boolean dead;
    private @Nullable DamageSource lastDamageSource;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;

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

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    /** The attribute's default, then the active effects' modifiers in Minecraft's order (add, base multiple, total multiple). */
    public double getAttributeValue(Holder<Attribute> attribute) {
        double base = attribute.value().getDefaultValue();
        double added = base;
        java.util.List<AttributeModifier> modifiers = new java.util.ArrayList<>();
        for (MobEffectInstance instance : activeEffects.values()) {
            instance.getEffect().value().createModifiers(instance.getAmplifier(), (holder, modifier) -> {
                if (holder.value() == attribute.value()) {
                    modifiers.add(modifier);
                }
            });
        }
        for (AttributeModifier modifier : modifiers) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
                added += modifier.amount();
            }
        }
        double value = added;
        for (AttributeModifier modifier : modifiers) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                value += added * modifier.amount();
            }
        }
        for (AttributeModifier modifier : modifiers) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
                value *= 1.0 + modifier.amount();
            }
        }
        return value;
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

    /** Adds the effect, or replaces a present one that is weaker or shorter at the same strength. */
    public boolean addEffect(MobEffectInstance instance) {
        MobEffectInstance present = activeEffects.get(instance.getEffect().value());
        if (present != null && (present.getAmplifier() > instance.getAmplifier()
                || present.getAmplifier() == instance.getAmplifier() && (present.isInfiniteDuration()
                || !instance.isInfiniteDuration() && present.getDuration() >= instance.getDuration()))) {
            return false;
        }
        activeEffects.put(instance.getEffect().value(), instance);
        onAttributesChanged();
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        boolean removed = activeEffects.remove(effect.value()) != null;
        if (removed) {
            onAttributesChanged();
        }
        return removed;
    }

    /** Counts every effect down one tick and drops those that ran out. */
    protected void tickEffects() {
        if (activeEffects.values().removeIf(instance -> !instance.tick())) {
            onAttributesChanged();
        }
    }

    @Override
    public void tick() {
        super.tick();
        tickEffects();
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

    /** Deals the damage as given (no armour, no invulnerability ticks); false when already dead or none was dealt. */
    public boolean hurt(DamageSource source, float amount) {
        if (isDeadOrDying() || amount <= 0.0F) {
            return false;
        }
        lastDamageSource = source;
        setHealth(getHealth() - amount);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    public @Nullable DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    /** The stand-in's levels stop no rays, so any entity in the same level is in sight. */
    public boolean hasLineOfSight(Entity entity) {
        return entity.level() == level();
    }

    /** The stand-in has no death animation: a dying entity leaves its level at once. */
    public void die(DamageSource source) {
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

    /** Starts using the hand's item for its use duration, as holding the use key does. */
    public void startUsingItem(InteractionHand hand) {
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
}
