/*
 * Registers the weapon platform's network packets and handles them. Server-to-client traffic
 * carries snapshots, radar and ore-survey deltas and shield visuals. Client-to-server traffic
 * carries requests that change platform or gun settings. Each request handler resolves the sender
 * to a ServerPlayer and fetches its PlatformRuntime from WeaponPlatformTicker. It then checks
 * gates such as stasis freeze, an open platform menu and research ids on the item in inventory
 * slot 8, and writes a replacement value into a data component on state.platform. Most handlers
 * then push a fresh PlatformSnapshot so the client redraws from server truth. register() must run
 * before any of the hand-coded packet names are used; the @RPCPacket methods are bound by the name
 * in their annotation.
 */
package com.cyledex.data_energistics.common.weapon.platform.network;

import com.cyledex.data_energistics.client.render.overlay.PlatformOreRenderer;
import com.cyledex.data_energistics.client.weapon.platform.PlatformClientState;
import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.effect.reboot.RadixReboot;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.ability.PlatformMotionState;
import com.cyledex.data_energistics.common.weapon.platform.domain.DomainStasis;
import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomainSavedData;
import com.cyledex.data_energistics.common.weapon.platform.model.GunAmmunition;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.cyledex.data_energistics.common.weapon.platform.model.HudModule;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformChipUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.prospecting.OreSurveyDelta;
import com.cyledex.data_energistics.common.weapon.platform.prospecting.ProspectingFilters;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.protocol.RadarDelta;
import com.cyledex.data_energistics.common.weapon.platform.protocol.ShieldVisualSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.runtime.PlatformRuntime;
import com.cyledex.data_energistics.common.weapon.platform.runtime.WeaponPlatformTicker;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldAppearance;
import com.cyledex.data_energistics.common.weapon.platform.storage.EffectSuppressionSettings;
import com.cyledex.data_energistics.common.weapon.platform.storage.GunSettings;
import com.cyledex.data_energistics.common.weapon.platform.storage.PlatformAbilitySettings;
import com.cyledex.data_energistics.common.weapon.platform.storage.PlatformHudSettings;
import com.cyledex.data_energistics.common.weapon.platform.ui.WeaponPlatformMenu;
import com.lowdragmc.lowdraglib2.Platform;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacket;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketHandler;
import com.lowdragmc.lowdraglib2.syncdata.rpc.RPCSender;
import com.lowdragmc.lowdraglib2.utils.ByteBufUtil;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.item.ItemStack;

/** Server-to-client runtime sync plus client requests. */
public final class PlatformRpc {
    /**
     * Packet names shared by sender and receiver; a handler only fires for the exact string it was
     * registered or annotated with.
     */
    public static final String REQUEST = "data_energistics:weapon_platform_request", SNAPSHOT = "data_energistics:weapon_platform_snapshot", RADAR = "data_energistics:weapon_platform_radar", ORES = "data_energistics:weapon_platform_ores", ORE_FILTER = "data_energistics:weapon_platform_ore_filter", SHIELD_APPEARANCE = "data_energistics:weapon_platform_shield_appearance", HUD_SETTINGS = "data_energistics:weapon_platform_hud_settings", SHIELD_VISUAL = "data_energistics:weapon_platform_shield_visual";
    /**
     * Operation codes for REQUEST. The LOCK_* values reuse 0 to 3 because they are read from the
     * argument of a LOCK request, not from the operation, so they never clash with OPEN or
     * AMMUNITION.
     */
    public static final int OPEN = 0, LOCK = 1, ENABLED = 2, AMMUNITION = 3, TARGETS = 4, SELF = 5, TEAM = 6, PROTECTION = 7, ATTACK = 8, HUD = 9, LOCK_TOGGLE = 0, LOCK_SWEEP_START = 1, LOCK_SWEEP_END = 2, LOCK_SWEEP_REMOVE = 3, GUN_INHERIT_TARGETS = 10, GUN_TARGETS = 11, REBOOT = 12, ABILITY = 13, SCAN_RADIUS = 15, INPUT = 16, DOMAIN = 17, DOMAIN_SIZE = 18, FLIGHT_SPEED = 19, PERMANENT_FLIGHT = 20, RALLY = 23;
    /**
     * Client-to-server names for toggling one suppressed effect or a whole effect category;
     * register() gives both hand-written codecs.
     */
    public static final String EFFECT_SUPPRESSION = "data_energistics:weapon_platform_effect_suppression", EFFECT_CATEGORY = "data_energistics:weapon_platform_effect_category";

    /**
     * Static-only holder; it is never instantiated.
     */
    private PlatformRpc() {
    }

    /**
     * Each packet below pairs args2Bytes on the sender with bytes2Args on the receiver using the
     * same codec and the frozen registry, so both sides must write and read fields in the same
     * order.
     */
    public static void register() {
        DomainRpc.register();
        RPCPacketDistributor.registerPacket(SHIELD_VISUAL, new RPCPacketHandler(){
            @Override public byte[] args2Bytes(Object... a) {
                // Only a[0] is sent; callers pass exactly one snapshot.
                return ByteBufUtil.writeCustomData(b -> ShieldVisualSnapshot.STREAM_CODEC.encode(b, (ShieldVisualSnapshot) a[0]), Platform.getFrozenRegistry());
            }
            @Override public Object[] bytes2Args(byte[] x) {
                Object[] a = new Object[1];
                ByteBufUtil.readCustomData(x, b -> a[0] = ShieldVisualSnapshot.STREAM_CODEC.decode(b), Platform.getFrozenRegistry());
                return a;
            }
            // isServer() means the packet came from the server, so only client-side receipt
            // updates state. Entries are keyed by entity, so a newer snapshot for the same entity
            // replaces the older one.
            @Override public void handler(RPCSender s, Object... a) { if (s.isServer()) PlatformClientState.shields.put(((ShieldVisualSnapshot) a[0]).entity(), (ShieldVisualSnapshot) a[0]); }
        });
        RPCPacketDistributor.registerPacket(ORES, new RPCPacketHandler(){
            @Override public byte[] args2Bytes(Object... a) {
                return ByteBufUtil.writeCustomData(b -> OreSurveyDelta.STREAM_CODEC.encode(b, (OreSurveyDelta) a[0]), Platform.getFrozenRegistry());
            }
            @Override public Object[] bytes2Args(byte[] x) {
                Object[] a = new Object[1];
                ByteBufUtil.readCustomData(x, b -> a[0] = OreSurveyDelta.STREAM_CODEC.decode(b), Platform.getFrozenRegistry());
                return a;
            }
            // Ore deltas from the server go straight to the overlay renderer.
            @Override public void handler(RPCSender s, Object... a) { if (s.isServer()) PlatformOreRenderer.accept((OreSurveyDelta) a[0]); }
        });
        RPCPacketDistributor.registerPacket(RADAR, new RPCPacketHandler(){
            @Override public byte[] args2Bytes(Object... a) {
                return ByteBufUtil.writeCustomData(b -> RadarDelta.STREAM_CODEC.encode(b, (RadarDelta) a[0]), Platform.getFrozenRegistry());
            }
            @Override public Object[] bytes2Args(byte[] x) {
                Object[] a = new Object[1];
                ByteBufUtil.readCustomData(x, b -> a[0] = RadarDelta.STREAM_CODEC.decode(b), Platform.getFrozenRegistry());
                return a;
            }
            // Radar deltas are merged into client state rather than replacing it.
            @Override public void handler(RPCSender s, Object... a) { if (s.isServer()) PlatformClientState.radar((RadarDelta) a[0]); }
        });
        RPCPacketDistributor.registerPacket(SNAPSHOT, new RPCPacketHandler(){
            @Override public byte[] args2Bytes(Object... a) {
                return ByteBufUtil.writeCustomData(b -> PlatformSnapshot.STREAM_CODEC.encode(b, (PlatformSnapshot) a[0]), Platform.getFrozenRegistry());
            }
            @Override public Object[] bytes2Args(byte[] x) {
                Object[] a = new Object[1];
                ByteBufUtil.readCustomData(x, b -> a[0] = PlatformSnapshot.STREAM_CODEC.decode(b), Platform.getFrozenRegistry());
                return a;
            }
            // A full snapshot replaces the client's view of the platform menu state.
            @Override public void handler(RPCSender s, Object... a) { if (s.isServer()) PlatformClientState.accept((PlatformSnapshot) a[0]); }
        });
        RPCPacketDistributor.registerPacket(EFFECT_SUPPRESSION, new RPCPacketHandler(){
            @Override public byte[] args2Bytes(Object... a) {
                return ByteBufUtil.writeCustomData(b -> ResourceLocation.STREAM_CODEC.encode(b, (ResourceLocation) a[0]), Platform.getFrozenRegistry());
            }
            @Override public Object[] bytes2Args(byte[] x) {
                Object[] a = new Object[1];
                ByteBufUtil.readCustomData(x, b -> a[0] = ResourceLocation.STREAM_CODEC.decode(b), Platform.getFrozenRegistry());
                return a;
            }
            // Toggles one effect id. It requires an open platform menu, no stasis freeze, a live
            // runtime and the effect-suppression chip in slot 8; any failed gate drops the request
            // silently without a push.
            @Override public void handler(RPCSender s, Object... a) {
                ServerPlayer player = s.asPlayer();
                if (player == null || !WeaponPlatformMenu.isOpen(player) || DomainStasis.frozen(player)) return;
                PlatformRuntime state = WeaponPlatformTicker.runtime(player);
                if (state == null || !ItemResearchUpgrades.of(state.inventory.getStackInSlot(8)).ids().contains(PlatformChipUpgrades.EFFECT_SUPPRESSION)) return;
                ResourceLocation effect = (ResourceLocation) a[0];
                // Effect ids that are not registered are ignored.
                if (!BuiltInRegistries.MOB_EFFECT.containsKey(effect)) return;
                // toggle flips membership: an id already suppressed is released, otherwise it is
                // added. The new settings value is stored back whole.
                var settings = state.platform.getOrDefault(DEDataComponents.PLATFORM_EFFECT_SUPPRESSION, EffectSuppressionSettings.DEFAULT).toggle(effect);
                state.platform.set(DEDataComponents.PLATFORM_EFFECT_SUPPRESSION, settings);
                // The client sees the change only through this snapshot.
                push(player, PlatformSnapshot.capture(state));
            }
        });
        RPCPacketDistributor.registerPacket(EFFECT_CATEGORY, new RPCPacketHandler(){
            @Override public byte[] args2Bytes(Object... a) {
                // Wire layout is a varint ordinal followed by a boolean; bytes2Args reads them
                // back in that order.
                return ByteBufUtil.writeCustomData(b -> { b.writeVarInt((Integer) a[0]); b.writeBoolean((Boolean) a[1]); }, Platform.getFrozenRegistry());
            }
            @Override public Object[] bytes2Args(byte[] x) {
                Object[] a = new Object[2];
                ByteBufUtil.readCustomData(x, b -> { a[0] = b.readVarInt(); a[1] = b.readBoolean(); }, Platform.getFrozenRegistry());
                return a;
            }
            @Override public void handler(RPCSender s, Object... a) {
                // Suppresses or releases every registered effect of one category at once.
                ServerPlayer player = s.asPlayer();
                int ordinal = (Integer) a[0];
                // The range check keeps the later values()[ordinal] in bounds; vanilla has three
                // categories, so only 0 to 2 pass.
                if (player == null || !WeaponPlatformMenu.isOpen(player) || DomainStasis.frozen(player) || ordinal < 0 || ordinal >= MobEffectCategory.values().length) return;
                PlatformRuntime state = WeaponPlatformTicker.runtime(player);
                if (state == null || !ItemResearchUpgrades.of(state.inventory.getStackInSlot(8)).ids().contains(PlatformChipUpgrades.EFFECT_SUPPRESSION)) return;
                MobEffectCategory category = MobEffectCategory.values()[ordinal];
                boolean suppressed = (Boolean) a[1];
                // A mutable copy is built so the stored settings are replaced by a new record
                // instead of being edited in place.
                var values = new ObjectOpenHashSet<ResourceLocation>(state.platform.getOrDefault(DEDataComponents.PLATFORM_EFFECT_SUPPRESSION, EffectSuppressionSettings.DEFAULT).suppressed());
                // Adding an id already present or removing one that is absent changes nothing, so
                // repeating the same request gives the same result.
                for (var entry : BuiltInRegistries.MOB_EFFECT.entrySet()) {
                    if (entry.getValue().getCategory() != category) continue;
                    ResourceLocation id = entry.getKey().location();
                    if (suppressed) values.add(id); else values.remove(id);
                }
                state.platform.set(DEDataComponents.PLATFORM_EFFECT_SUPPRESSION, new EffectSuppressionSettings(values));
                push(player, PlatformSnapshot.capture(state));
            }
        });
    }

    /**
     * Sent only to the owning player, not to trackers.
     */
    public static void push(ServerPlayer player, PlatformSnapshot snapshot) { RPCPacketDistributor.rpcToPlayer(player, SNAPSHOT, snapshot); }
    /**
     * Captures the player's shield look once and sends the same snapshot to players tracking the
     * chunk and directly to the player.
     */
    public static void shield(ServerPlayer player) {
        ShieldVisualSnapshot snapshot = ShieldVisualSnapshot.capture(player);
        RPCPacketDistributor.rpcToTracking(player.serverLevel(), player.chunkPosition(), SHIELD_VISUAL, snapshot);
        RPCPacketDistributor.rpcToPlayer(player, SHIELD_VISUAL, snapshot);
    }
    public static void radar(ServerPlayer player, RadarDelta delta) { RPCPacketDistributor.rpcToPlayer(player, RADAR, delta); }
    public static void ores(ServerPlayer player, OreSurveyDelta delta) { RPCPacketDistributor.rpcToPlayer(player, ORES, delta); }

    /**
     * Edits the prospecting filter list. Button 0 appends an empty row, capped at 64 rows. Button
     * 1 removes the row at index. Button 2 sets a block id and button 3 a block tag id. An empty
     * value clears the row, for example button 2 with "" stores an entry with neither block nor
     * tag.
     */
    @RPCPacket(ORE_FILTER)
    public static void oreFilter(RPCSender s, int index, int button, String value) {
        ServerPlayer p = s.asPlayer();
        if (p == null || !WeaponPlatformMenu.isOpen(p) || DomainStasis.frozen(p)) return;
        PlatformRuntime state = WeaponPlatformTicker.runtime(p);
        if (state == null || !ItemResearchUpgrades.of(state.inventory.getStackInSlot(8)).ids().contains(PlatformAbility.PROSPECTING.research)) return;
        var entries = new ObjectArrayList<>(state.platform.getOrDefault(DEDataComponents.PLATFORM_PROSPECTING, ProspectingFilters.DEFAULT).entries());
        if (button == 0) {
            // A 65th row is refused; the list and client stay unchanged.
            if (entries.size() == 64) return;
            entries.add(ProspectingFilters.EMPTY);
        } else {
            if (index < 0 || index >= entries.size()) return;
            if (button == 1) entries.remove(index);
            else {
                // Any other button value, or a string over 256 characters, is dropped before
                // parsing.
                if ((button != 2 && button != 3) || value.length() > 256) return;
                // The id must name a registered block (button 2) or a known block tag (button 3).
                ResourceLocation parsed = value.isEmpty() ? null : ResourceLocation.tryParse(value);
                if (!value.isEmpty() && parsed == null) return;
                if (parsed != null && (button == 2 ? !BuiltInRegistries.BLOCK.containsKey(parsed) : BuiltInRegistries.BLOCK.getTag(TagKey.create(Registries.BLOCK, parsed)).isEmpty())) return;
                var old = entries.get(index);
                // A row holds either a block or a tag, not both.
                if ((button == 2 && old.tag().isPresent()) || (button == 3 && old.block().isPresent())) return;
                entries.set(index, button == 2 ? new ProspectingFilters.Entry(Optional.ofNullable(parsed), Optional.empty()) : new ProspectingFilters.Entry(Optional.empty(), Optional.ofNullable(parsed)));
            }
        }
        // The list is written back as a new ProspectingFilters value and pushed.
        state.platform.set(DEDataComponents.PLATFORM_PROSPECTING, new ProspectingFilters(entries)); push(p, PlatformSnapshot.capture(state));
    }

    /**
     * Unlike most handlers, this one does not require the platform menu to be open, only no stasis
     * freeze and the shield research.
     */
    @RPCPacket(SHIELD_APPEARANCE)
    public static void shieldAppearance(RPCSender s, int channel, int value) {
        ServerPlayer p = s.asPlayer();
        if (p == null || DomainStasis.frozen(p)) return;
        PlatformRuntime state = WeaponPlatformTicker.runtime(p);
        if (state == null || !ItemResearchUpgrades.of(state.inventory.getStackInSlot(8)).ids().contains(PlatformAbility.SHIELD.research)) return;
        ShieldAppearance appearance = state.platform.getOrDefault(DEDataComponents.PLATFORM_SHIELD_APPEARANCE, ShieldAppearance.DEFAULT);
        // Channel 0 sets fill color and 1 border color, taking the int as given. Channel 2 sets
        // border width 0 to 4, channel 3 resets everything, and channel 4 picks a display mode by
        // ordinal.
        switch (channel) {
            case 0 -> appearance = appearance.toBuilder().color(value).build();
            case 1 -> appearance = appearance.toBuilder().borderColor(value).build();
            case 2 -> {
                if (value < 0 || value > 4) return;
                appearance = appearance.toBuilder().borderWidth(value).build();
            }
            case 3 -> appearance = ShieldAppearance.DEFAULT;
            case 4 -> {
                if (value < 0 || value >= ShieldAppearance.Display.values().length) return;
                appearance = appearance.toBuilder().display(ShieldAppearance.Display.values()[value]).build();
            }
            // Unknown channels return before anything is stored or sent.
            default -> { return; }
        }
        state.platform.set(DEDataComponents.PLATFORM_SHIELD_APPEARANCE, appearance);
        // shield() goes first so nearby players see the new look, then the owner's snapshot
        // refreshes the menu.
        shield(p); push(p, PlatformSnapshot.capture(state));
    }

    /**
     * Toggles HUD module visibility or one display field of a module; module is a HudModule
     * ordinal checked against values() before use.
     */
    @RPCPacket(HUD_SETTINGS)
    public static void hudSettings(RPCSender s, int module, int field, boolean enabled) {
        ServerPlayer p = s.asPlayer();
        if (p == null || !WeaponPlatformMenu.isOpen(p) || DomainStasis.frozen(p) || module < 0 || module >= HudModule.values().length) return;
        PlatformRuntime state = WeaponPlatformTicker.runtime(p);
        if (state == null || !ItemResearchUpgrades.of(state.inventory.getStackInSlot(8)).ids().contains(PlatformChipUpgrades.HUD)) return;
        HudModule moduleValue = HudModule.values()[module];
        // Field 0 toggles the module's visibility; otherwise it must be a single bit of the module's fields.
        if (field != 0 && (Integer.bitCount(field) != 1 || (field & moduleValue.fields) == 0)) return;
        PlatformHudSettings old = state.platform.getOrDefault(DEDataComponents.PLATFORM_HUD_SETTINGS, PlatformHudSettings.DEFAULT);
        int visible = old.visible();
        IntArrayList flags = new IntArrayList(old.fields());
        // visible is a bitmask indexed by module ordinal, so enabling module 2 ORs in 4 and
        // disabling clears it. Per-module field bits live in flags at the module's index, and
        // flags.set needs that index to already exist in the stored list.
        if (field == 0) visible = enabled ? visible | 1 << module : visible & ~(1 << module);
        else flags.set(module, enabled ? flags.getInt(module) | field : flags.getInt(module) & ~field);
        state.platform.set(DEDataComponents.PLATFORM_HUD_SETTINGS, new PlatformHudSettings(visible, flags));
        push(p, PlatformSnapshot.capture(state));
    }

    /**
     * Dispatches REQUEST by operation. Null player, missing runtime and stasis freeze are checked
     * first for every operation. RALLY, DOMAIN, INPUT, OPEN and LOCK run without the platform
     * menu; the rest need it.
     */
    @RPCPacket(REQUEST)
    public static void request(RPCSender sender, int operation, int slot, int argument) {
        ServerPlayer player = sender.asPlayer();
        if (player == null) return;
        PlatformRuntime state = WeaponPlatformTicker.runtime(player);
        if (state == null) return;
        if (DomainStasis.frozen(player)) return;
        // Rally only works from the plain player inventory, without the platform menu.
        if (operation == RALLY) {
            if (player.containerMenu != player.inventoryMenu) return;
            // Rally is refused whenever any other container is open.
            state.rally();
            push(player, PlatformSnapshot.capture(state));
            return;
        }
        if (operation == DOMAIN) {
            // Toggles the player's stasis domain in server-wide saved data, then refreshes the
            // snapshot.
            StasisDomainSavedData.get(player.serverLevel().getServer()).toggle(player);
            push(player, PlatformSnapshot.capture(state));
            return;
        }
        // Movement input bits from the client, stamped with the current tick.
        if (operation == INPUT) { if (argument < 0 || argument > 127) return;
            // Seven input bits, values 0 to 127, are stored with the tick they arrived on; no
            // snapshot is pushed for input.
            PlatformMotionState motion = player.getData(DEAttachments.PLATFORM_MOTION);
            motion.input = argument;
            motion.inputAt = player.tickCount;
            return;
        }
        if (operation == OPEN) { WeaponPlatformMenu.open(player); return; }
        // LOCK_SWEEP_START and LOCK_SWEEP_REMOVE both start a sweep, but only while the plain
        // inventory is the open menu. REMOVE also sets removingLocks; for example, argument 3
        // yields sweepingLocks true and removingLocks true. END only stops the sweep. An unknown
        // argument returns without a push.
        if (operation == LOCK) switch (argument) {
            case LOCK_TOGGLE -> state.toggleLock();
            case LOCK_SWEEP_START, LOCK_SWEEP_REMOVE -> { state.sweepingLocks = player.containerMenu == player.inventoryMenu; state.removingLocks = argument == LOCK_SWEEP_REMOVE; }
            case LOCK_SWEEP_END -> state.sweepingLocks = false;
            default -> { return; }
        } else {
            // Everything else needs the platform menu open, except toggling prospecting.
            if (!WeaponPlatformMenu.isOpen(player) && (operation != ABILITY || argument != PlatformAbility.PROSPECTING.ordinal())) return;
            // These five operations edit PlatformAbilitySettings. Each branch validates its
            // argument and research, and returns early on failure so nothing is stored.
            if (operation == ABILITY || operation == SCAN_RADIUS || operation == DOMAIN_SIZE || operation == FLIGHT_SPEED || operation == PERMANENT_FLIGHT) {
                // Ability toggles use an ordinal only; the server computes the flag so remote code cannot invent a bit.
                PlatformAbilitySettings abilities = state.platform.getOrDefault(DEDataComponents.PLATFORM_ABILITIES, PlatformAbilitySettings.DEFAULT);
                var upgrades = ItemResearchUpgrades.of(state.inventory.getStackInSlot(8)).ids();
                if (operation == ABILITY) {
                    if (argument < 0 || argument >= PlatformAbility.values().length) return;
                    PlatformAbility ability = PlatformAbility.values()[argument];
                    // Noclip cannot be turned off while the player's bounding box still collides.
                    if (ability == PlatformAbility.NOCLIP && abilities.enabled(ability) && !player.level().noCollision(player, player.getBoundingBox().deflate(0.01))) return;
                    if (!upgrades.contains(ability.research)) return;
                    // XOR flips only this ability's bit; with enabled 0b101 and flag 0b100 the
                    // result is 0b001.
                    abilities = abilities.toBuilder().enabled(abilities.enabled() ^ ability.flag).build();
                } else if (operation == FLIGHT_SPEED) {
                    // Accepted raw range 560 to 10000 maps to a stored speed of 0.28 to 5.0 after
                    // dividing by 2000.
                    if (argument < 560 || argument > 10000 || !upgrades.contains(PlatformAbility.FLIGHT.research)) return;
                    // The speed arrives as an integer scaled by 2000.
                    abilities = abilities.toBuilder().maximumFlightSpeed(argument / 2_000F).build();
                } else if (operation == PERMANENT_FLIGHT) {
                    if (argument < 0 || argument > 1 || !upgrades.contains(PlatformAbility.FLIGHT.research)) return;
                    abilities = abilities.toBuilder().permanentFlight(argument == 1).build();
                } else if (operation == DOMAIN_SIZE) {
                    // Only sizes 3 and 5 are accepted; 5 needs the expansion research.
                    if (argument != 3 && argument != 5) return;
                    // && binds tighter than ||, so this rejects a missing domain research, or size
                    // 5 without the expansion research.
                    if (!upgrades.contains(PlatformAbility.DOMAIN.research) || argument == 5 && !upgrades.contains(StasisDomainSavedData.EXPANSION)) return;
                    abilities = abilities.toBuilder().domainChunks(argument).build();
                } else {
                    // This last branch is SCAN_RADIUS; radius must be 16 to 384 with prospecting
                    // research.
                    if (argument < 16 || argument > 384 || !upgrades.contains(PlatformAbility.PROSPECTING.research)) return;
                    abilities = abilities.toBuilder().scanRadius(argument).build();
                }
                state.platform.set(DEDataComponents.PLATFORM_ABILITIES, abilities); push(player, PlatformSnapshot.capture(state)); return;
            } else if (operation == REBOOT) {
                // The reboot effect runs on the player, then the snapshot reflects its result.
                RadixReboot.activate(player);
                push(player, PlatformSnapshot.capture(state));
                return;
            } else if (operation == PROTECTION) { state.platform.set(DEDataComponents.PLATFORM_FRIENDLY_PROTECTION, !state.platform.getOrDefault(DEDataComponents.PLATFORM_FRIENDLY_PROTECTION, true));
            } else if (operation == ATTACK) state.platform.set(DEDataComponents.PLATFORM_ATTACK_ENABLED, !state.platform.getOrDefault(DEDataComponents.PLATFORM_ATTACK_ENABLED, true));
            else if (operation == HUD) {
                // The HUD toggle requires the HUD chip.
                if (!ItemResearchUpgrades.of(state.inventory.getStackInSlot(8)).ids().contains(PlatformChipUpgrades.HUD)) return;
                // These flags default to true when unset, so the first toggle stores false.
                state.platform.set(DEDataComponents.PLATFORM_HUD_ENABLED, !state.platform.getOrDefault(DEDataComponents.PLATFORM_HUD_ENABLED, true));
            }
            else if (operation == TARGETS) {
                // Only single bits 1, 2, 4, 8 or 16 are accepted. The stored mask defaults to 2,
                // so toggling 4 on a fresh platform stores 6.
                if (argument < 1 || argument > 16 || Integer.bitCount(argument) != 1) return;
                state.platform.set(DEDataComponents.PLATFORM_TARGETS, state.platform.getOrDefault(DEDataComponents.PLATFORM_TARGETS, 2) ^ argument);
            }
            else {
                // Remaining operations act on the gun in the given platform inventory slot; an
                // out-of-range or empty slot is ignored.
                if (slot < 0 || slot >= state.inventory.capacity()) return;
                ItemStack gun = state.inventory.getStackInSlot(slot);
                if (gun.isEmpty()) return;
                GunSettings settings = gun.getOrDefault(DEDataComponents.GUN_SETTINGS, GunSettings.DEFAULT);
                GunForm form = GunForm.of(gun);
                settings = switch (operation) {
                    case ENABLED -> settings.toBuilder().enabled(!settings.enabled()).build();
                    // Ammunition ordinal must be 1 to 4 and medical guns are excluded. Picking the
                    // ammunition already selected falls back to AE, so a second click on the same
                    // choice clears it.
                    case AMMUNITION -> { if (form == GunForm.MEDICAL || argument < 1 || argument > 4) yield null; GunAmmunition ammunition = GunAmmunition.values()[argument]; yield settings.toBuilder().ammunition(ammunition == settings.ammunition() ? GunAmmunition.AE : ammunition).build(); }
                    case SELF -> { if (form != GunForm.MEDICAL) yield null; yield settings.toBuilder().supportSelf(!settings.supportSelf()).build(); }
                    case TEAM -> { if (form != GunForm.MEDICAL) yield null; yield settings.toBuilder().supportTeam(!settings.supportTeam()).build(); }
                    // On the first toggle the gun copies the platform's current target mask,
                    // defaulting to 2, so a later switch away from inheriting starts from the
                    // platform's targets.
                    case GUN_INHERIT_TARGETS -> { if (form == GunForm.MEDICAL) yield null; var target = settings.toBuilder().inheritTargets(!settings.inheritTargets()); if (!settings.targetsInitialized()) target = target.targetMask(state.platform.getOrDefault(DEDataComponents.PLATFORM_TARGETS, 2)); yield target.targetsInitialized(true).build(); }
                    // A gun's own mask may only be edited while it is not inheriting; the same
                    // single-bit rule as TARGETS applies.
                    case GUN_TARGETS -> { if (form == GunForm.MEDICAL || settings.inheritTargets() || argument < 1 || argument > 16 || Integer.bitCount(argument) != 1) yield null; yield settings.toBuilder().targetMask(settings.targetMask() ^ argument).build(); }
                    default -> null; };
                // null marks a rejected or unknown gun operation: nothing is written and no
                // snapshot is sent.
                if (settings == null) return;
                gun.set(DEDataComponents.GUN_SETTINGS, settings);
                // The stack is set back into the slot after its component changes, so the
                // inventory registers the change.
                state.inventory.setStackInSlot(slot, gun);
            }
        }
        // Shared push for the lock, friendly protection, attack, HUD, target and gun paths that
        // fall through here.
        push(player, PlatformSnapshot.capture(state));
    }
}
