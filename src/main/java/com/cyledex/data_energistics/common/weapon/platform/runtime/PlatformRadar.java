/*
 * Server-side radar for the platform HUD. It keeps snapshots of living entities within 1024 blocks
 * and sends the client only the differences as RadarDelta packets through PlatformRpc.radar. It
 * works only while PLATFORM_HUD_ENABLED (default true) is on and the slot 8 chip lists the HUD
 * research. The candidate list is rebuilt every 20 ticks. Each tick casts at most 4 line-of-sight
 * rays and refreshes up to 8 snapshots, and a delta of at most 128 targets goes out every 5 ticks.
 * All fields carry state from one tick call to the next.
 */
package com.cyledex.data_energistics.common.weapon.platform.runtime;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.effect.RadixRedundancyEffectLogic;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunTargeting;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformChipUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.network.PlatformRpc;
import com.cyledex.data_energistics.common.weapon.platform.protocol.RadarDelta;
import com.cyledex.data_energistics.common.weapon.platform.protocol.TargetSnapshot;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntIterator;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Comparator;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PlatformRadar {
    /**
     * Candidates are sorted only on rebuild ticks, so between rebuilds an entry may have died or
     * changed level, which both loops check.
     */
    private final ObjectArrayList<LivingEntity> candidates = new ObjectArrayList<>();
    /**
     * Last snapshot sent or queued for each entity id, compared against each fresh snapshot to
     * detect changes.
     */
    private final Int2ObjectOpenHashMap<TargetSnapshot> cache = new Int2ObjectOpenHashMap<>();
    private final Int2ObjectOpenHashMap<Visibility> visibility = new Int2ObjectOpenHashMap<>();
    /**
     * Queued snapshots not yet sent. Keying them by id lets a newer snapshot replace an older
     * unsent one.
     */
    private final Int2ObjectOpenHashMap<TargetSnapshot> changed = new Int2ObjectOpenHashMap<>();
    private final IntArrayList removed = new IntArrayList();
    /**
     * Two separate round-robin positions, so raycasting and snapshot refresh walk the candidate
     * list independently.
     */
    private int cursor;
    private int rayCursor;
    /**
     * While true, the next packet tells the client to replace its whole state. It starts true and
     * is set again whenever the HUD turns off.
     */
    private boolean reset = true;
    private boolean running;

    public void tick(PlatformRuntime runtime) {
        ServerPlayer player = runtime.player;
        boolean enabled = runtime.platform.getOrDefault(DEDataComponents.PLATFORM_HUD_ENABLED, true)
                && ItemResearchUpgrades.of(runtime.inventory.getStackInSlot(8)).ids().contains(PlatformChipUpgrades.HUD);
        if (!enabled) {
            if (running) {
                // Sent once on the switch from running to off: an empty reset delta clears the
                // client. Local state is then wiped so re-enabling starts fresh.
                PlatformRpc.radar(player, new RadarDelta(true, new ObjectArrayList<>(), new IntArrayList()));
                cache.clear(); visibility.clear(); candidates.clear(); changed.clear(); removed.clear(); running = false; reset = true;
            }
            return;
        }
        // Rebuilds on the first enabled tick and every 20 ticks after.
        boolean rebuild = !running || player.tickCount % 20 == 0;
        running = true;
        boolean protect = runtime.platform.getOrDefault(DEDataComponents.PLATFORM_FRIENDLY_PROTECTION, true);
        GunTargeting targeting = new GunTargeting(player, protect);
        if (rebuild) {
            candidates.clear();
            // The box query is trimmed by a squared-distance test to a true 1024-block sphere,
            // which drops entities in the box corners.
            candidates.addAll(player.serverLevel().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(1024.0),
                    entity -> entity != player && entity.isAlive() && !entity.isSpectator() && player.distanceToSqr(entity) <= 1024.0 * 1024.0));
            // Locked targets first, then nearest
            candidates.sort(Comparator.<LivingEntity>comparingInt(entity -> runtime.locks.contains(entity.getUUID()) ? 0 : 1).thenComparingDouble(player::distanceToSqr));
            // Ids cached but no longer present lose their cache and queued entries and are
            // reported as removed. Candidates never snapshotted are not in the cache, so they
            // produce no removal.
            IntOpenHashSet present = new IntOpenHashSet();
            for (LivingEntity entity : candidates)
                present.add(entity.getId());
            for (IntIterator ids = cache.keySet().iterator(); ids.hasNext(); ) {
                int id = ids.nextInt();
                if (!present.contains(id)) { ids.remove(); changed.remove(id); removed.add(id); }
            }
            visibility.keySet().removeIf(id -> !present.contains(id));
            // The modulo keeps cursors in range after the list shrinks. For example, cursor 10
            // with 7 candidates becomes 3.
            cursor = candidates.isEmpty() ? 0 : cursor % candidates.size();
            rayCursor = candidates.isEmpty() ? 0 : rayCursor % candidates.size();
        }
        // At most 16 candidates are examined, with at most 4 rays cast. A cached result is reused
        // for 20 game ticks unless the eye or the target center moved more than 0.5 blocks
        // (squared 0.25).
        int raysLeft = 4;
        long now = player.serverLevel().getGameTime();
        Vec3 eye = player.getEyePosition();
        for (int index = 0; index < Math.min(16, candidates.size()) && raysLeft > 0; index++) {
            LivingEntity entity = candidates.get(rayCursor++);
            if (rayCursor == candidates.size()) rayCursor = 0;
            if (!entity.isAlive() || entity.level() != player.level()) continue;
            Vec3 center = entity.getBoundingBox().getCenter();
            Visibility cached = visibility.get(entity.getId());
            if (cached == null || cached.expires <= now || eye.distanceToSqr(cached.eye) > 0.25 || center.distanceToSqr(cached.center) > 0.25) {
                visibility.put(entity.getId(), new Visibility(eye, center, now + 20, targeting.visible(eye, center)));
                raysLeft--;
            }
        }
        // With 40 candidates and 8 refreshed per tick, each entity gets a new snapshot every 5
        // ticks.
        for (int index = 0; index < Math.min(8, candidates.size()); index++) {
            LivingEntity entity = candidates.get(cursor++);
            if (cursor == candidates.size()) cursor = 0;
            if (!entity.isAlive() || entity.level() != player.level()) continue;
            AABB box = entity.getBoundingBox();
            // Because && binds tighter than ||, an allied player or allied entity gives green and
            // takes precedence. Enemy types or locked entities give red, and anything else gives
            // yellow.
            int color = entity instanceof Player ally && targeting.allied(ally) || player.isAlliedTo(entity)
                    ? 0x75E8A6 : entity instanceof Enemy || runtime.locks.contains(entity.getUUID()) ? 0xFF626F : 0xFFD367;
            Visibility cached = visibility.get(entity.getId());
            TargetSnapshot snapshot = new TargetSnapshot(entity.getId(), entity.getHealth(), entity.getMaxHealth(),
                    RadixRedundancyEffectLogic.layers(entity), color, entity.getDisplayName(), new Vec3(box.minX, box.minY, box.minZ),
                    new Vec3(box.maxX, box.maxY, box.maxZ), entity.position().subtract(entity.xo, entity.yo, entity.zo),
                    cached != null && cached.visible);
            TargetSnapshot previous = cache.put(entity.getId(), snapshot);
            // A first sighting (previous null) always counts as changed. Otherwise any differing
            // record component queues the snapshot.
            if (!snapshot.equals(previous)) changed.put(entity.getId(), snapshot);
        }
        // Snapshots gather in changed between the ticks that send, which come every 5 ticks.
        if (player.tickCount % 5 != 0) return;
        ObjectArrayList<TargetSnapshot> targets = new ObjectArrayList<>();
        // Anything past 128 stays queued for a later send.
        for (var iterator = changed.values().iterator(); iterator.hasNext() && targets.size() < 128; ) {
            targets.add(iterator.next()); iterator.remove();
        }
        // Empty packets are skipped unless a reset is due. The removed ids are copied because the
        // list is cleared right after.
        if (reset || !targets.isEmpty() || !removed.isEmpty())
            PlatformRpc.radar(player, new RadarDelta(reset, targets, new IntArrayList(removed)));
        reset = false; removed.clear();
    }

    /**
     * Caches one raycast result together with the eye and center it used and the game time at
     * which it expires.
     */
    private record Visibility(Vec3 eye, Vec3 center, long expires, boolean visible) {
    }
}
