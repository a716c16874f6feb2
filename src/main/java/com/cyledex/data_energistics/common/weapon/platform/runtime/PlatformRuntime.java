/*
 * Runs one player's server-side weapon platform session. Each tick it reads the chip in slot 8 for
 * gun capacity and cooling, resolves the terminal connection, and ticks the shield and abilities.
 * It then prunes and extends the shared lock set. For each occupied gun slot below capacity it
 * keeps a floating gun entity deployed, chooses a target, commands the flight, and pays for and
 * fires a shot when ready. Heat, cooldown and rally points are written back into the gun stacks,
 * and one GunStatus per gun is collected in guns. flights and assignedLocks hold per-slot state
 * across ticks, close() discards the deployed flights, and rally() and toggleLock() act on player
 * input between ticks.
 */
package com.cyledex.data_energistics.common.weapon.platform.runtime;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalQuantumAccess;
import com.cyledex.data_energistics.common.weapon.platform.ability.PlatformAbilityRuntime;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunImpactEffects;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunShot;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunTargeting;
import com.cyledex.data_energistics.common.weapon.platform.flight.FloatingGunFlight;
import com.cyledex.data_energistics.common.weapon.platform.flight.GunRallyPoint;
import com.cyledex.data_energistics.common.weapon.platform.model.GunAmmunition;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformChipUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.network.NetworkShotPayment;
import com.cyledex.data_energistics.common.weapon.platform.prospecting.PlatformOreSurvey;
import com.cyledex.data_energistics.common.weapon.platform.shield.PlatformShield;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldState;
import com.cyledex.data_energistics.common.weapon.platform.storage.GunSettings;
import com.cyledex.data_energistics.common.weapon.platform.storage.GunThermalState;
import com.cyledex.data_energistics.common.weapon.platform.storage.WeaponPlatformInventory;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectListIterator;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class PlatformRuntime {
    public final ServerPlayer player;
    public final ServerLevel level;
    public final ItemStack platform;
    public final WeaponPlatformInventory inventory;
    /**
     * Cleared and rebuilt on every tick, so it only ever describes the most recent tick.
     */
    public final ObjectArrayList<GunStatus> guns = new ObjectArrayList<>();
    /**
     * Insertion order matters: tick takes lock assignments from the head and re-adds them at the
     * tail, which rotates guns round-robin through the locks.
     */
    public final ObjectLinkedOpenHashSet<UUID> locks = new ObjectLinkedOpenHashSet<>();
    public final PlatformRadar radar = new PlatformRadar();
    public final PlatformAbilityRuntime abilities = new PlatformAbilityRuntime();
    public final PlatformOreSurvey oreSurvey = new PlatformOreSurvey();
    /**
     * One deployed flight per gun slot, indexed by slot; tick discards and nulls the entry when
     * the slot is past capacity or empty.
     */
    private final @Nullable FloatingGunFlight[] flights = new FloatingGunFlight[8];
    /**
     * The lock UUID a slot is currently working on; it is cleared when the slot is disabled,
     * switches to other targeting, or fires a non-medical shot.
     */
    private final @Nullable UUID[] assignedLocks = new UUID[8];
    /**
     * Recomputed at the start of every tick from whether the terminal connection resolved.
     */
    public boolean connected;
    /**
     * Set by the ticker after an exception; status then reports "error" and further ticks are
     * skipped.
     */
    public boolean failed;
    public boolean snapshotSyncFailed;
    /**
     * While true, each tick locks (or, with removingLocks, unlocks) whatever entity the player
     * aims at; it is forced off whenever a container other than the player's own inventory is
     * open.
     */
    public boolean sweepingLocks;
    public boolean removingLocks;

    public PlatformRuntime(ServerPlayer player, ItemStack platform) {
        this.player = player;
        this.level = player.serverLevel();
        this.platform = platform;
        this.inventory = new WeaponPlatformInventory(platform);
    }

    public void tick() {
        guns.clear();
        // Slot 8 holds the chip, which sets both how many gun slots are active and how fast heat
        // decays.
        var chip = inventory.getStackInSlot(8);
        var capacity = PlatformChipUpgrades.capacity(chip);
        var cooling = PlatformChipUpgrades.cooling(chip);
        var targeting = new GunTargeting(player,
                platform.getOrDefault(DEDataComponents.PLATFORM_FRIENDLY_PROTECTION, true));
        var targetMask = platform.getOrDefault(DEDataComponents.PLATFORM_TARGETS, 2);
        var attackEnabled = platform.getOrDefault(DEDataComponents.PLATFORM_ATTACK_ENABLED, true);
        TerminalConnection connection = TerminalQuantumAccess.resolve(player);
        connected = connection != null;
        // Runs on every tick that has a connection, before the shield, abilities or any shot spend
        // anything this tick.
        if (connection != null) NetworkShotPayment.refund(platform, connection);
        PlatformShield.tick(this, connection);
        abilities.tick(this, connection);

        // Maps each still-valid lock UUID to its live entity; later steps use it both as a
        // validity check and for lookup.
        Object2ObjectOpenHashMap<UUID, LivingEntity> locked = new Object2ObjectOpenHashMap<>();
        for (ObjectListIterator<UUID> it = locks.iterator(); it.hasNext(); ) {
            var id = it.next();
            // A lock is dropped when its entity is no longer in this level, can no longer be
            // attacked, or is farther than 160 blocks away (25,600 is 160 squared).
            if (!(player.serverLevel().getEntity(id) instanceof LivingEntity entity) || !targeting.canAttack(entity) ||
                    player.distanceToSqr(entity) > 25_600.0) {
                it.remove();
                continue;
            }
            locked.put(id, entity);
        }

        var now = player.level().getGameTime();
        // The box inflated by 160 prefilters, and the squared-distance predicate trims the box
        // corners down to a 160-block sphere.
        List<LivingEntity> candidates = player.serverLevel().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(160.0), entity -> player.distanceToSqr(entity) <= 25_600.0);
        if (player.containerMenu != player.inventoryMenu) sweepingLocks = false;
        if (sweepingLocks) {
            var aimed = targeting.aimed(candidates);
            if (aimed != null) {
                if (removingLocks) {
                    locks.remove(aimed.getUUID());
                    locked.remove(aimed.getUUID());
                } else if (locks.add(aimed.getUUID())) {
                    locked.put(aimed.getUUID(), aimed);
                }
            }
        }
        // This covers all eight slots rather than only those below capacity, so lowering capacity
        // also removes the flights of slots that are now unused.
        for (int slot = 0; slot < flights.length; slot++) if (slot >= capacity || inventory.getStackInSlot(slot).isEmpty()) {
            if (flights[slot] != null) flights[slot].discard();
            flights[slot] = null; assignedLocks[slot] = null;
        }
        for (int slot = 0; slot < capacity; slot++) {
            var gun = inventory.getStackInSlot(slot);
            if (gun.isEmpty()) continue;
            var form = GunForm.of(gun);
            var flight = flights[slot];
            // The flight is redeployed if it was never created, was removed, or is in a different
            // level than the player.
            if (flight == null || flight.isRemoved() || flight.level() != player.level()) {
                flight = new FloatingGunFlight(player, platform, slot, form);
                // The thrown exception reaches the ticker, which marks the runtime failed and
                // pauses it.
                if (!player.serverLevel().addFreshEntity(flight))
                    throw new IllegalStateException("Floating gun could not deploy from slot " + slot);
                flights[slot] = flight;
            }
            var settings = gun.getOrDefault(DEDataComponents.GUN_SETTINGS, GunSettings.DEFAULT);
            // Medical guns ignore the platform-wide attack switch; every other form needs both the
            // gun's own setting and that switch.
            var enabled = settings.enabled() && (form == GunForm.MEDICAL || attackEnabled);
            var thermal = gun.getOrDefault(DEDataComponents.GUN_THERMAL, GunThermalState.COLD);
            var heat = thermal.currentHeat(now, cooling);
            // An overheated flag stays in force only while cooling has not yet brought heat back
            // down to 0.
            var overheated = thermal.overheated() && heat > 0.0;
            var ammunition = form == GunForm.MEDICAL ? GunAmmunition.BINARY : settings.ammunition();
            LivingEntity target = null, attacker = null;
            // Starting at 32 squared means only attackers within 32 blocks are considered; each
            // closer match lowers the bound, so the nearest one wins.
            var attackerDistance = 32.0 * 32.0;
            if (enabled && form != GunForm.MEDICAL) for (var candidate : candidates) {
                var distance = player.distanceToSqr(candidate);
                // An attacker is a mob whose target is the player, or the player's last attacker
                // if it hit within the last 100 ticks.
                if ((candidate instanceof Mob mob && mob.getTarget() == player) ||
                        (player.getLastHurtByMob() == candidate &&
                                player.tickCount - player.getLastHurtByMobTimestamp() <= 100)) {

                    if (distance < attackerDistance && targeting.canAttack(candidate) &&
                            targeting.matches(candidate,
                                    settings.inheritTargets() ? targetMask : settings.targetMask())) {
                        attacker = candidate;
                        attackerDistance = distance;
                    }
                }
            }
            // Target priority: disabled guns get none, then a nearby attacker, then medical ally
            // selection, then the lock rotation, then the nearest matching candidate.
            if (!enabled) assignedLocks[slot] = null;
            else if (attacker != null) target = attacker;
            else if (form == GunForm.MEDICAL) {
                assignedLocks[slot] = null;
                // The lowest health ratio below 1 wins. Allies at full health are chosen only
                // while no injured ally has been found, ranked by a positive missingSupport count.
                // Example: ratios 0.5 and 0.8 pick 0.5; if all allies are full with counts 0, 2
                // and 1, the ally with 2 is picked.
                var priority = Double.POSITIVE_INFINITY;
                var lostCount = -1;
                for (var candidate : candidates) {
                    if (!(candidate instanceof Player ally)) continue;
                    if (!ally.isAlive() || ally.isSpectator() || !targeting.allied(ally)) continue;
                    if (ally == player ? !settings.supportSelf() : !settings.supportTeam()) continue;
                    var ratio = ally.getHealth() / ally.getMaxHealth();
                    var lostHealth = GunImpactEffects.missingSupport(ally);
                    if ((ratio < 1.0 && ratio < priority) || (ratio == 1.0 && priority >= 1.0 &&
                            lostHealth > lostCount && lostHealth > 0)) {
                        priority = ratio; lostCount = lostHealth; target = ally;
                    }
                }
            } else if (!locked.isEmpty()) {
                // Keep the assigned lock while it is still valid; otherwise rotate to the next lock.
                target = locked.get(assignedLocks[slot]);
                // A null or stale assignment moves the head lock to the tail and takes it.
                // Example: locks [A,B,C] give slot 0 A and leave [B,C,A], then slot 1 gets B,
                // which spreads guns across locks.
                if (target == null) {
                    var replacement = locks.removeFirst(); locks.add(replacement);
                    assignedLocks[slot] = replacement;
                    target = locked.get(replacement);
                }
            } else {
                assignedLocks[slot] = null;
                // Nearest attackable candidate that matches the gun's own or the inherited target
                // mask.
                var distance = Double.POSITIVE_INFINITY;
                for (var candidate : candidates) {
                    var candidateDistance = player.distanceToSqr(candidate);
                    if (candidateDistance >= distance || !targeting.canAttack(candidate) || !targeting.matches(candidate,
                            settings.inheritTargets() ? targetMask : settings.targetMask())) continue;
                    distance = candidateDistance; target = candidate;
                }
            }
            var rally = gun.get(DEDataComponents.GUN_RALLY_POINT);
            // The flight receives no target while disconnected, disabled or overheated, so in
            // those states it never pursues anything.
            flight.command(form, connected && enabled && !overheated ? target : null, rally);
            // Once the flight is no longer rallying, the stored rally point is dropped, and dirty
            // marks the stack to be written back.
            var dirty = rally != null && !flight.rallying();
            if (dirty) gun.remove(DEDataComponents.GUN_RALLY_POINT);
            var origin = flight.getBoundingBox().getCenter();
            // True when line of sight from the gun's center to the target's center is blocked;
            // status then reports "approaching" instead of firing.
            var aiming = target != null && !targeting.visible(origin, target.getBoundingBox().getCenter());
            // Earlier conditions take precedence. For example, a failed runtime always reports
            // "error", and a disconnected gun with a target still reports "network".
            var statusKind = failed ? "error" : !enabled ? "disabled" : overheated ? "overheated" : !connected ?
                    "network" : target == null ? "searching" : aiming ? "approaching" :
                    thermal.readyAt() > now ? "cooldown" : "ready";
            var actualAmmunition = ammunition;
            var readyAt = thermal.readyAt();
            if (statusKind.equals("ready")) {
                // The connection is resolved again right before paying instead of reusing the one
                // from the start of the tick.
                connection = TerminalQuantumAccess.resolve(player);
                var fireTarget = target;
                // pay is handed a callback that fires with the ammunition it settles on, and it
                // returns that ammunition; null means the shot could not be paid, shown as
                // "resources".
                var paid = connection == null ? null : NetworkShotPayment.pay(platform, connection,
                        form.energy, ammunition, form == GunForm.MEDICAL,
                        shotAmmunition -> GunShot.fire(targeting, origin, fireTarget, form, shotAmmunition));
                if (paid == null) statusKind = "resources";
                else {
                    // Dropping the assignment after a shot makes this gun take the next lock in
                    // rotation on its next shot.
                    if (form != GunForm.MEDICAL) assignedLocks[slot] = null;
                    actualAmmunition = paid;
                    // Heat is capped at 100, and reaching the cap overheats the gun. Example: heat
                    // 95 with form.heat 10 becomes 100 and overheated.
                    heat = Math.min(100.0, heat + form.heat);
                    overheated = heat >= 100.0;
                    readyAt = now + form.interval;
                    statusKind = overheated ? "overheated" : "firing";
                }
            }
            // The thermal component is rewritten only when a value changed, so idle guns do not
            // rewrite their stacks every tick.
            var nextThermal = new GunThermalState(heat, now, readyAt, overheated);
            if (heat != thermal.heat() || readyAt != thermal.readyAt() || overheated != thermal.overheated()) {
                gun.set(DEDataComponents.GUN_THERMAL, nextThermal); dirty = true;
            }
            if (dirty) inventory.setStackInSlot(slot, gun);
            // With no target, the target id is -1 and the destination falls back to the gun's own
            // origin.
            guns.add(new GunStatus(slot, form, heat, overheated, ammunition, actualAmmunition,
                    target == null ? -1 : target.getId(), statusKind, flight.getId(), origin,
                    target == null ? origin : target.getBoundingBox().getCenter()));
        }
    }

    /**
     * Stops abilities, switches an active shield off while keeping its charge and overload time,
     * stops lock sweeping, and discards every deployed flight.
     */
    public void close() {
        abilities.close(player);
        var shield = platform.getOrDefault(DEDataComponents.PLATFORM_SHIELD, ShieldState.EMPTY);
        if (shield.active()) platform.set(DEDataComponents.PLATFORM_SHIELD,
                new ShieldState(shield.charge(), shield.overloadedUntil(), false));
        sweepingLocks = false;
        for (var flight : flights) if (flight != null) flight.discard();
    }

    public void toggleLock() {
        var targeting = new GunTargeting(player,
                platform.getOrDefault(DEDataComponents.PLATFORM_FRIENDLY_PROTECTION, true));
        List<LivingEntity> candidates = player.serverLevel().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(160.0), entity -> player.distanceToSqr(entity) <= 25_600.0);
        var aimed = targeting.aimed(candidates);
        // remove returns false when the aimed entity was not locked, and only then is it added, so
        // each call toggles that one lock.
        if (aimed != null && !locks.remove(aimed.getUUID())) locks.add(aimed.getUUID());
    }

    /**
     * Casts a 160-block ray along the player's view. It ignores fluids, uses block outline shapes,
     * and stops at unloaded chunks.
     */
    public void rally() {
        var start = player.getEyePosition();
        var direction = player.getViewVector(1.0F);
        var end = start.add(direction.scale(160.0));
        var context = new ClipContext(start, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player);
        var miss = BlockHitResult.miss(end, Direction.getNearest(-direction.x, -direction.y, -direction.z),
                BlockPos.containing(end));
        var hit = BlockGetter.traverseBlocks(start, end, context, (clip, pos) -> {
            // Blocks in unloaded chunks count as a miss, so the ray never reads into or loads
            // chunks that are not present.
            if (!level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) return miss;
            BlockState state = level.getBlockState(pos);
            return level.clipWithInteractionOverride(start, end, pos,
                    clip.getBlockShape(state, level, pos), state);
        }, clip -> miss);
        // The message gets the 160-block range as its argument.
        if (hit.getType() != HitResult.Type.BLOCK) {
            player.displayClientMessage(Component.translatable("gui.data_energistics.weapon_platform.rally_no_surface",
                    160), true);
            return;
        }
        // The anchor sits 1.5 blocks out from the hit face along its normal. Example: a hit on a
        // top face at y=64 anchors at y=65.5.
        var anchor = hit.getLocation().add(Vec3.atLowerCornerOf(hit.getDirection().getNormal()).scale(1.5));
        var anchorPos = BlockPos.containing(anchor);
        // An anchor outside the world border, outside build height, or in an unloaded chunk is
        // rejected without any message.
        if (!level.getWorldBorder().isWithinBounds(anchorPos) || level.isOutsideBuildHeight(anchorPos) ||
                !level.getChunkSource().hasChunk(anchorPos.getX() >> 4, anchorPos.getZ() >> 4)) return;
        var rally = new GunRallyPoint(level.dimension(), anchor);
        rally(rally);
        player.displayClientMessage(Component.translatable("gui.data_energistics.weapon_platform.rally_set",
                hit.getBlockPos().getX(), hit.getBlockPos().getY(), hit.getBlockPos().getZ()), true);
    }

    /**
     * Stores the point on every non-empty gun below inventory.capacity(); tick later clears it per
     * gun once that gun's flight stops rallying.
     */
    private void rally(GunRallyPoint point) {
        for (int slot = 0, capacity = inventory.capacity(); slot < capacity; slot++) {
            var gun = inventory.getStackInSlot(slot);
            if (gun.isEmpty()) continue;
            gun.set(DEDataComponents.GUN_RALLY_POINT, point);
            inventory.setStackInSlot(slot, gun);
        }
    }

    /**
     * selected is the configured ammunition and actual is what the last payment used; target is an
     * entity id, or -1 when there is none.
     */
    public record GunStatus(int slot, GunForm form, double heat, boolean overheated, GunAmmunition selected, GunAmmunition actual,
                     int target, String state, int flight, Vec3 origin, Vec3 destination) {
    }
}
