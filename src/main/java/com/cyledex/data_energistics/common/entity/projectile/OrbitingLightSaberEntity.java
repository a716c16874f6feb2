/*
 * Spawns and runs a server-side ring of orbiting blades around a player, paying per-tick upkeep
 * from a charge kept in LightSaberOrbitEnergy. toggle either ends the orbit already tied to the
 * stack or caster, or builds a new entity, registers a charge for it with begin and adds it to the
 * level. Each server tick the entity follows the caster, spends energy and damages living entities
 * that the orbit geometry reports as touched by a blade, allowing one hit per target every 20
 * ticks. Any removal other than a chunk or player unload closes the charge and puts the light
 * saber item on cooldown, and the owner, charge id, damage and synced look are saved through a
 * codec.
 */
package com.cyledex.data_energistics.common.entity.projectile;

import com.cyledex.data_energistics.common.data.DEEntities;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.item.powered.LightSaberColorData;
import com.cyledex.data_energistics.common.item.powered.PoweredSwordItem;
import com.cyledex.data_energistics.common.item.powered.PoweredToolResearch;
import com.cyledex.data_energistics.common.item.powered.lightsaber.LightSaberOrbitEnergy;
import com.cyledex.data_energistics.common.item.powered.lightsaber.LightSaberOrbitGeometry;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class OrbitingLightSaberEntity extends Entity {
    /**
     * Synced so clients can draw the orbit; CASTER holds the caster's entity id, is refreshed
     * every tick and is not saved, so it stays -1 until the first tick after a load.
     */
    private static final EntityDataAccessor<Integer> CASTER = SynchedEntityData.defineId(OrbitingLightSaberEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.defineId(OrbitingLightSaberEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> COUNT = SynchedEntityData.defineId(OrbitingLightSaberEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> RINGS = SynchedEntityData.defineId(OrbitingLightSaberEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Long> START = SynchedEntityData.defineId(OrbitingLightSaberEntity.class, EntityDataSerializers.LONG);
    /**
     * Game tick of the last hit per target UUID; entries 20 or more ticks old are dropped before
     * each damage pass, so a target is struck at most once per 20 ticks across all blades and
     * rings.
     */
    private final Object2LongMap<UUID> lastHits = new Object2LongOpenHashMap<>();
    private UUID ownerId;
    private UUID sourceId;
    /**
     * Per-hit damage, fixed at spawn as half the stack's panel attack damage; kept only on the
     * server.
     */
    private float damage;

    public OrbitingLightSaberEntity(EntityType<? extends OrbitingLightSaberEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * The existing orbit is looked up first by the stack, then by the caster's UUID. If its entity
     * is loaded, discarding it runs remove, which closes the charge; otherwise the charge is
     * closed directly using overworld game time. Either way no new orbit is spawned.
     */
    public static void toggle(ServerPlayer caster, ItemStack stack) {
        var existing = LightSaberOrbitEnergy.find(stack);
        if (existing == null) existing = LightSaberOrbitEnergy.get(caster.server).findOwner(caster.getUUID());
        if (existing != null) {
            var active = caster.serverLevel().getEntity(existing.entity());
            if (active instanceof OrbitingLightSaberEntity orbit) orbit.discard();
            else LightSaberOrbitEnergy.get(caster.server).close(existing.id(), caster.server.overworld().getGameTime());
            return;
        }
        var entity = new OrbitingLightSaberEntity(DEEntities.ORBITING_LIGHT_SABER.get(), caster.level());
        entity.ownerId = caster.getUUID();
        entity.damage = (float) (PoweredSwordItem.getPanelAttackDamage(stack) * 0.5d);
        entity.entityData.set(CASTER, caster.getId());
        entity.entityData.set(COLOR, LightSaberColorData.getBladeColor(stack));
        // Blades per ring are 4 plus the research level, and the save codec accepts only 4 to 8
        // per ring.
        entity.entityData.set(COUNT, 4 + PoweredToolResearch.lightSaberOrbitLevel(stack));
        // With dual_orbit and research level 1, getSwordCount is (4 + 1) * 2 = 10.
        entity.entityData.set(RINGS, PoweredToolResearch.has(stack, "dual_orbit") ? 2 : 1);
        entity.entityData.set(START, caster.level().getGameTime());
        entity.setPos(caster.position());
        // The charge is linked to this entity's UUID before the entity is added; if adding fails,
        // discard reaches remove, which closes the charge just opened.
        entity.sourceId = LightSaberOrbitEnergy.get(caster.server).begin(stack, caster, entity.getUUID()).id();
        if (!caster.level().addFreshEntity(entity)) entity.discard();
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(CASTER, -1); builder.define(COLOR, 0x31f7d3); builder.define(COUNT, 4);
        builder.define(RINGS, 1); builder.define(START, 0L);
    }

    public int getBladeColor() { return entityData.get(COLOR); }
    public int getSwordCount() { return entityData.get(COUNT) * getRingCount(); }
    public int getRingCount() { return entityData.get(RINGS); }
    /**
     * The angle advances 6 degrees per game tick since START, so one turn takes 60 ticks; 15 ticks
     * in with partialTick 0.5 gives 90 + 3 = 93 degrees.
     */
    public float getOrbitAngle(float partialTick) { return ((level().getGameTime() - entityData.get(START)) * 6L + partialTick * 6f) % 360f; }

    @Override public void tick() {
        super.tick();
        // Clients run only the base entity tick; upkeep and damage happen on the server alone.
        if (!(level() instanceof ServerLevel level)) return;
        var caster = ownerId == null ? null : level.getServer().getPlayerList().getPlayer(ownerId);
        var bank = LightSaberOrbitEnergy.get(level.getServer());
        var charge = sourceId == null ? null : bank.getCharge(sourceId);
        // Ending here through discard still runs remove, so the charge is closed and the item
        // cooldown is applied.
        if (caster == null || !caster.isAlive() || caster.isSpectator() || caster.level() != level
                || charge == null || !charge.active()) {
            discard();
            return;
        }
        entityData.set(CASTER, caster.getId());
        // Upkeep is 4 energy per blade per tick, so 8 blades cost 32. If the charge holds less, it
        // is emptied and the orbit ends.
        double upkeep = getSwordCount() * 100d / 25d; if (charge.energy() < upkeep) {
            charge.setEnergy(0); discard(); return; }
        charge.setEnergy(charge.energy() - upkeep); setPos(caster.position());
        long now = level.getGameTime(); lastHits.values().removeIf(hit -> now - hit >= 20);
        int perRing = entityData.get(COUNT);
        for (int ring = 0; ring < getRingCount(); ring++) for (int index = 0; index < perRing; index++) {
            // Ring 0 turns forward and the second ring backward; blades are spaced evenly, so with
            // 4 per ring at angle 30 they sit at 30, 120, 210 and 300 degrees.
            double angle = ((ring == 0 ? 1 : -1) * getOrbitAngle(0) + 360d * index / perRing);
            var bounds = LightSaberOrbitGeometry.sweptBounds(position(), angle, ring);
            // The swept bounds only narrow the search; each candidate then needs an exact
            // intersection, line of sight from the caster and, for players, the caster's PvP
            // permission.
            for (var target : level.getEntitiesOfClass(LivingEntity.class, bounds, living -> living != caster && living.isAlive() && !living.isSpectator())) {
                if (lastHits.containsKey(target.getUUID()) || !LightSaberOrbitGeometry.intersects(target.getBoundingBox(), position(), angle, ring) || !caster.hasLineOfSight(target)) continue;
                if (target instanceof Player player && !caster.canHarmPlayer(player)) continue;
                // Recording the hit before dealing damage stops a later blade in the same tick
                // from striking this target again.
                lastHits.put(target.getUUID(), now);
                // Counts as a player attack, with this entity as the direct source and the caster
                // as the attacker.
                target.hurt(new DamageSource(caster.damageSources().playerAttack(caster).typeHolder(), this, caster), damage);
            }
        }
    }

    @Override public void remove(RemovalReason reason) {
        // After an unload the charge stays open, so the orbit can resume when it loads again.
        boolean unload = reason == RemovalReason.UNLOADED_TO_CHUNK || reason == RemovalReason.UNLOADED_WITH_PLAYER;
        if (!unload && level() instanceof ServerLevel level && sourceId != null) {
            LightSaberOrbitEnergy.get(level.getServer()).close(sourceId, level.getServer().overworld().getGameTime());
            var owner = ownerId == null ? null : level.getServer().getPlayerList().getPlayer(ownerId);
            // 45 * 20 = 900 ticks, which is 45 seconds.
            if (owner != null) owner.getCooldowns().addCooldown(DEItems.DATA_LIGHT_SABER.get(), 45 * 20);
        }
        super.remove(reason);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        // Invalid or out-of-range data makes getOrThrow throw instead of loading partial state.
        var state = OrbitState.CODEC.parse(registryAccess().createSerializationContext(NbtOps.INSTANCE), tag).getOrThrow();
        this.ownerId = state.owner; this.sourceId = state.source; this.damage = state.damage;
        this.entityData.set(COLOR, state.color); this.entityData.set(COUNT, state.count);
        this.entityData.set(RINGS, state.rings); this.entityData.set(START, state.start);
    }
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        var state = new OrbitState(ownerId, sourceId, damage, getBladeColor(), entityData.get(COUNT), getRingCount(), entityData.get(START));
        tag.merge((CompoundTag) OrbitState.CODEC.encodeStart(registryAccess().createSerializationContext(NbtOps.INSTANCE), state).getOrThrow());
    }

    /**
     * Saved form of the orbit: damage must be finite and non-negative, count 4 to 8 per ring,
     * rings 1 or 2, and start non-negative.
     */
    private record OrbitState(UUID owner, UUID source, float damage, int color, int count, int rings, long start) {
        private static final Codec<OrbitState> CODEC = RecordCodecBuilder.create(instance -> instance.group(UUIDUtil.CODEC.fieldOf("owner").forGetter(OrbitState::owner), UUIDUtil.CODEC.fieldOf("source").forGetter(OrbitState::source), Codec.FLOAT.validate(value -> Float.isFinite(value) && value >= 0 ? DataResult.success(value) : DataResult.error(() -> "Invalid orbit damage")).fieldOf("damage").forGetter(OrbitState::damage), Codec.INT.fieldOf("color").forGetter(OrbitState::color), Codec.intRange(4,8).fieldOf("count_per_ring").forGetter(OrbitState::count), Codec.intRange(1,2).fieldOf("rings").forGetter(OrbitState::rings), Codec.LONG.validate(value -> value >= 0 ? DataResult.success(value) : DataResult.error(() -> "Negative orbit start")).fieldOf("start").forGetter(OrbitState::start)).apply(instance, OrbitState::new));
    }
}
