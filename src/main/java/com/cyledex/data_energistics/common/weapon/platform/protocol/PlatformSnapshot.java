/*
 * Builds the full client-facing picture of a player's weapon platform from its server-side
 * runtime. The capture method reads the chip in inventory slot 8, the occupied gun slots, locked
 * entity UUIDs and data components on the platform stack. It then delegates the grid summary to
 * PlatformNetworkSnapshot and the ability, shield and cooldown state to PlatformSystemsSnapshot.
 * The Codec defines the shape and limits, and STREAM_CODEC reuses it for network transfer.
 */
package com.cyledex.data_energistics.common.weapon.platform.protocol;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalQuantumAccess;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformChipUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.runtime.PlatformRuntime;
import com.cyledex.data_energistics.common.weapon.platform.storage.EffectSuppressionSettings;
import com.cyledex.data_energistics.common.weapon.platform.storage.GunSettings;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.ints.IntSets;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * The locks field holds runtime entity ids, not UUIDs. The targetMask field is a small bit set
 * limited to five bits by the codec.
 */
public record PlatformSnapshot(
        boolean present,
        boolean connected,
        boolean hud,
        boolean hudEnabled,
        boolean friendlyProtection,
        boolean attackEnabled,
        boolean failed,
        int capacity,
        IntSet locks,
        int targetMask,
        ItemStack chip,
        ObjectList<GunSnapshot> guns,
        ObjectList<TargetSnapshot> targets,
        PlatformNetworkSnapshot network,
        PlatformSystemsSnapshot systems,
        EffectSuppressionSettings effects
) {
    /**
     * Used when no platform is present. Every flag is off except the HUD-enabled,
     * friendly-protection and attack-enabled toggles, which match the defaults capture uses.
     * Capacity 2 is the lowest value the codec accepts, and target mask 2 is the same default
     * capture falls back to.
     */
    public static final PlatformSnapshot EMPTY = new PlatformSnapshot(
            false, false, false, true, true, true, false, 2, IntSets.emptySet(), 2, ItemStack.EMPTY,
            ObjectLists.emptyList(), ObjectLists.emptyList(), PlatformNetworkSnapshot.EMPTY, PlatformSystemsSnapshot.EMPTY,
            EffectSuppressionSettings.DEFAULT
    );
    /**
     * The keys hud_enabled, attack_enabled and effects are optional with defaults, so data written
     * without them still decodes. Capacity must lie between 2 and 8, the target mask between 0 and
     * 31, and the gun list may hold at most eight entries. Locks are encoded as a plain int list
     * and decoded into an unmodifiable set, so duplicate ids collapse to one.
     */
    public static final Codec<PlatformSnapshot> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.fieldOf("present").forGetter(PlatformSnapshot::present),
            Codec.BOOL.fieldOf("connected").forGetter(PlatformSnapshot::connected),
            Codec.BOOL.fieldOf("hud").forGetter(PlatformSnapshot::hud),
            Codec.BOOL.optionalFieldOf("hud_enabled", true).forGetter(PlatformSnapshot::hudEnabled),
            Codec.BOOL.fieldOf("protection").forGetter(PlatformSnapshot::friendlyProtection),
            Codec.BOOL.optionalFieldOf("attack_enabled", true).forGetter(PlatformSnapshot::attackEnabled),
            Codec.BOOL.fieldOf("failed").forGetter(PlatformSnapshot::failed),
            Codec.intRange(2, 8).fieldOf("capacity").forGetter(PlatformSnapshot::capacity),
            Codec.INT.listOf().xmap(values -> IntSets.unmodifiable(new IntOpenHashSet(values)), IntArrayList::new).fieldOf("locks").forGetter(PlatformSnapshot::locks),
            Codec.intRange(0, 31).fieldOf("target_mask").forGetter(PlatformSnapshot::targetMask),
            ItemStack.OPTIONAL_CODEC.fieldOf("chip").forGetter(PlatformSnapshot::chip),
            GunSnapshot.CODEC.listOf(0, 8).<ObjectList<GunSnapshot>>xmap(ObjectArrayList::new, values -> values).fieldOf("guns").forGetter(PlatformSnapshot::guns),
            TargetSnapshot.CODEC.listOf().<ObjectList<TargetSnapshot>>xmap(ObjectArrayList::new, values -> values).fieldOf("targets").forGetter(PlatformSnapshot::targets),
            PlatformNetworkSnapshot.CODEC.fieldOf("network").forGetter(PlatformSnapshot::network),
            PlatformSystemsSnapshot.CODEC.fieldOf("systems").forGetter(PlatformSnapshot::systems),
            EffectSuppressionSettings.CODEC.optionalFieldOf("effects", EffectSuppressionSettings.DEFAULT).forGetter(PlatformSnapshot::effects)
    ).apply(instance, PlatformSnapshot::new));
    /**
     * Wraps the Codec with registry access so the ItemStack fields (chip and each gun item) can be
     * encoded into a packet buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlatformSnapshot> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    public static PlatformSnapshot capture(PlatformRuntime runtime) {
        // Slot 8 holds the chip. Its research upgrades decide whether the HUD is available and how
        // many gun slots the capacity allows.
        ItemStack chip = runtime.inventory.getStackInSlot(8);
        boolean hud = ItemResearchUpgrades.of(chip).ids().contains(PlatformChipUpgrades.HUD);
        boolean protection = runtime.platform.getOrDefault(DEDataComponents.PLATFORM_FRIENDLY_PROTECTION, true);
        ObjectArrayList<GunSnapshot> guns = new ObjectArrayList<>();
        // Runtime gun entries whose inventory slot is empty are skipped. The resulting list can
        // therefore be shorter than runtime.guns and may have gaps in slot numbers. A gun stack
        // without stored settings is reported with GunSettings.DEFAULT.
        for (PlatformRuntime.GunStatus status : runtime.guns) {
            ItemStack item = runtime.inventory.getStackInSlot(status.slot());
            if (!item.isEmpty()) {
                guns.add(new GunSnapshot(
                        status.slot(), item, item.getOrDefault(DEDataComponents.GUN_SETTINGS, GunSettings.DEFAULT),
                        status.heat(), status.overheated(), status.actual().ordinal(), status.target(),
                        status.state(), status.flight(), status.origin(), status.destination()
                ));
            }
        }
        // Locks are kept as UUIDs in the runtime. Only those that resolve to a living entity
        // loaded in the player's server level become entity ids here. Unresolved or non-living
        // UUIDs are dropped from the snapshot.
        IntOpenHashSet lockIds = new IntOpenHashSet();
        for (UUID id : runtime.locks) {
            if (runtime.player.serverLevel().getEntity(id) instanceof LivingEntity living) lockIds.add(living.getId());
        }
        // Nothing is added to this list before it is wrapped and stored, so a captured snapshot
        // carries an empty target list.
        ObjectArrayList<TargetSnapshot> targets = new ObjectArrayList<>();
        // A null result means the player has no terminal connection. The connected flag is then
        // false and the network field falls back to PlatformNetworkSnapshot.EMPTY instead of
        // touching a grid.
        var connection = TerminalQuantumAccess.resolve(runtime.player);
        // The present flag is always true for a captured snapshot. Toggles missing from the
        // platform stack default to true, and the target mask defaults to 2, mirroring EMPTY.
        return new PlatformSnapshot(true, connection != null, hud,
                runtime.platform.getOrDefault(DEDataComponents.PLATFORM_HUD_ENABLED, true), protection,
                runtime.platform.getOrDefault(DEDataComponents.PLATFORM_ATTACK_ENABLED, true), runtime.failed,
                PlatformChipUpgrades.capacity(chip), IntSets.unmodifiable(lockIds),
                runtime.platform.getOrDefault(DEDataComponents.PLATFORM_TARGETS, 2), chip,
                ObjectLists.unmodifiable(guns), ObjectLists.unmodifiable(targets),
                connection == null ? PlatformNetworkSnapshot.EMPTY : PlatformNetworkSnapshot.capture(connection),
                PlatformSystemsSnapshot.capture(runtime),
                runtime.platform.getOrDefault(DEDataComponents.PLATFORM_EFFECT_SUPPRESSION, EffectSuppressionSettings.DEFAULT));
    }
}
