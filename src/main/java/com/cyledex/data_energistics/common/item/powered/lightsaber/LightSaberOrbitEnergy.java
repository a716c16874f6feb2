/*
 * Keeps one server-wide bank of light saber charges, saved with the overworld, that holds a
 * saber's energy while it orbits its owner. begin gives the stack an instance UUID if it lacks one
 * and copies the item's current AE power into an active Charge. close turns that charge inactive
 * and sets a cooldown end. The next find on the stack writes energy and cooldown back into the
 * stack's components and drops the entry. Charge is an inner class, so setEnergy can mark the
 * owning bank dirty. On save and load, charges pass through ChargeSnapshot records.
 */
package com.cyledex.data_energistics.common.item.powered.lightsaber;

import appeng.api.ids.AEComponents;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.item.powered.PoweredEnergyItem;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jspecify.annotations.Nullable;

public final class LightSaberOrbitEnergy extends SavedData {
    private static final Factory<LightSaberOrbitEnergy> FACTORY = new Factory<>(
            LightSaberOrbitEnergy::new,
            LightSaberOrbitEnergy::load);

    /**
     * Keys are written as UUID strings under a "charges" field. Decoding copies the map into a
     * fastutil map; encoding passes it through unchanged.
     */
    private static final Codec<Object2ObjectMap<UUID, ChargeSnapshot>> CHARGES_CODEC = Codec
            .unboundedMap(UUIDUtil.STRING_CODEC, ChargeSnapshot.CODEC)
            .<Object2ObjectMap<UUID, ChargeSnapshot>>xmap(Object2ObjectOpenHashMap::new, map -> map)
            .fieldOf("charges")
            .codec();

    private final Object2ObjectMap<UUID, Charge> charges = new Object2ObjectOpenHashMap<>();

    /**
     * Always reads the overworld's storage, so every dimension shares one bank. computeIfAbsent
     * loads the saved file through FACTORY, or creates an empty bank if there is none.
     */
    public static LightSaberOrbitEnergy get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(FACTORY, "data_energistics_light_saber_orbits");
    }

    public static @Nullable Charge find(ItemStack stack) {
        var server = ServerLifecycleHooks.getCurrentServer();
        var instance = stack.get(DEDataComponents.LIGHT_SABER_INSTANCE.get());
        // Yields null when no server is running, when called off the server thread, or when the
        // stack has no instance UUID.
        if (server == null || !server.isSameThread() || instance == null)
            return null;
        var bank = get(server);
        var charge = bank.charges.get(instance);
        // An active charge is returned as is, so the orbiting saber's energy stays in the bank.
        if (charge == null || charge.active)
            return charge;
        // For an inactive charge, its values move back onto the stack: energy 500 and cooldown end
        // 1900 become the stack's stored energy and cooldown component. The entry is then removed,
        // so a second find returns null.
        stack.set(AEComponents.STORED_ENERGY, charge.energy);
        stack.set(DEDataComponents.LIGHT_SABER_COOLDOWN_END.get(), charge.cooldownEnd);
        bank.charges.remove(instance);
        bank.setDirty();
        return null;
    }

    /**
     * The cast requires the stack's item to be a PoweredEnergyItem. An existing entry under the
     * same instance UUID is replaced by this new active charge with a zero cooldown.
     */
    public Charge begin(ItemStack stack, ServerPlayer owner, UUID entityId) {
        var instance = stack.get(DEDataComponents.LIGHT_SABER_INSTANCE.get());
        if (instance == null) {
            instance = UUID.randomUUID();
            stack.set(DEDataComponents.LIGHT_SABER_INSTANCE.get(), instance);
        }
        var energy = ((PoweredEnergyItem) stack.getItem()).getAECurrentPower(stack);
        var charge = new Charge(instance, owner.getUUID(), entityId, energy, true, 0);
        charges.put(instance, charge);
        setDirty();
        return charge;
    }

    /**
     * Looks up by instance UUID, whether the charge is active or not.
     */
    public @Nullable Charge getCharge(UUID sourceId) {
        return charges.get(sourceId);
    }

    /**
     * Linear scan that returns the first active charge held by this owner in map iteration order.
     */
    public @Nullable Charge findOwner(UUID owner) {
        for (var charge : charges.values()) {
            if (charge.active && charge.owner.equals(owner))
                return charge;
        }
        return null;
    }

    /**
     * Unknown or already inactive charges are left as they are, so repeated calls never push the
     * cooldown back. Closing at game time 1000 sets cooldownEnd to 1900.
     */
    public void close(UUID id, long gameTime) {
        var charge = charges.get(id);
        if (charge == null || !charge.active)
            return;
        charge.active = false;
        charge.cooldownEnd = gameTime + 900L;
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Each charge's current fields are copied into a snapshot keyed by its instance UUID. The
        // codec's validation also runs on encode, so negative or non-finite energy makes
        // getOrThrow throw here.
        Object2ObjectMap<UUID, ChargeSnapshot> snapshots = new Object2ObjectOpenHashMap<>();
        charges.forEach((sourceId, charge) -> snapshots.put(sourceId, new ChargeSnapshot(charge.owner, charge.entity,
                charge.energy, charge.active, charge.cooldownEnd)));
        tag.merge((CompoundTag) CHARGES_CODEC
                .encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), snapshots)
                .getOrThrow());
        return tag;
    }

    /**
     * A malformed or invalid tag throws from getOrThrow. Charges are rebuilt with bank.new because
     * Charge is bound to its enclosing bank.
     */
    private static LightSaberOrbitEnergy load(CompoundTag tag, HolderLookup.Provider registries) {
        var bank = new LightSaberOrbitEnergy();
        CHARGES_CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag)
                .getOrThrow()
                .forEach((sourceId, snapshot) -> bank.charges.put(sourceId, bank.new Charge(sourceId, snapshot.owner,
                        snapshot.entity, snapshot.energy, snapshot.active, snapshot.cooldownEnd)));
        return bank;
    }

    /**
     * Only setEnergy marks the bank dirty itself. active and cooldownEnd change only through
     * close, and cooldownEnd is read only by find and save.
     */
    public final class Charge {
        private final UUID id;
        private final UUID owner;
        private final UUID entity;
        private double energy;
        private boolean active;
        private long cooldownEnd;

        private Charge(UUID id, UUID owner, UUID entity, double energy, boolean active, long cooldownEnd) {
            this.id = id;
            this.owner = owner;
            this.entity = entity;
            this.energy = energy;
            this.active = active;
            this.cooldownEnd = cooldownEnd;
        }

        public UUID id() {
            return id;
        }

        public UUID entity() {
            return entity;
        }

        public UUID owner() {
            return owner;
        }

        public double energy() {
            return energy;
        }

        public boolean active() {
            return active;
        }

        public void setEnergy(double energy) {
            this.energy = energy;
            setDirty();
        }
    }

    /**
     * The instance UUID is not stored here because it is the map key. Decoding rejects non-finite
     * or negative energy and a negative cooldown end.
     */
    private record ChargeSnapshot(UUID owner, UUID entity, double energy, boolean active, long cooldownEnd) {
        private static final Codec<ChargeSnapshot> CODEC = RecordCodecBuilder.create(instance -> instance
                .group(
                        UUIDUtil.CODEC.fieldOf("owner").forGetter(ChargeSnapshot::owner),
                        UUIDUtil.CODEC.fieldOf("entity").forGetter(ChargeSnapshot::entity),
                        Codec.DOUBLE.validate(energy -> Double.isFinite(energy) && energy >= 0
                                ? DataResult.success(energy)
                                : DataResult.error(() -> "Invalid orbit energy"))
                                .fieldOf("energy")
                                .forGetter(ChargeSnapshot::energy),
                        Codec.BOOL.fieldOf("active").forGetter(ChargeSnapshot::active),
                        Codec.LONG.validate(value -> value >= 0
                                ? DataResult.success(value)
                                : DataResult.error(() -> "Negative orbit cooldown"))
                                .fieldOf("cooldown_end")
                                .forGetter(ChargeSnapshot::cooldownEnd))
                .apply(instance, ChargeSnapshot::new));
    }
}
