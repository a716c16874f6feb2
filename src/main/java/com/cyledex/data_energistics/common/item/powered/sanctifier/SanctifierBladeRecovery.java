/*
 * Keeps a server-wide record, saved with the overworld, of which player owns each deployed
 * secondary blade, keyed by blade UUID. launch records a blade and tags the source stack with its
 * UUID, recover drops the record, and synchronize then strips the stack's tag once its blade is no
 * longer recorded. canCharge combines both checks, so launch lets an owner hold at most one
 * recorded blade at a time.
 */
package com.cyledex.data_energistics.common.item.powered.sanctifier;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.mojang.serialization.Codec;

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

public final class SanctifierBladeRecovery extends SavedData {
    private static final SavedData.Factory<SanctifierBladeRecovery> FACTORY =
            new SavedData.Factory<>(SanctifierBladeRecovery::new, SanctifierBladeRecovery::load);
    /**
     * Keys use the string UUID codec because NBT compound keys must be strings; the map is stored
     * under the blades field and decoded into a mutable hash map.
     */
    private static final Codec<Object2ObjectMap<UUID, UUID>> OWNERS_CODEC = Codec.unboundedMap(
            UUIDUtil.STRING_CODEC, UUIDUtil.CODEC
    ).<Object2ObjectMap<UUID, UUID>>xmap(Object2ObjectOpenHashMap::new, owners -> owners).fieldOf("blades").codec();

    private final Object2ObjectMap<UUID, UUID> owners = new Object2ObjectOpenHashMap<>();

    public static SanctifierBladeRecovery get(final MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "data_energistics_sanctifier_blades");
    }

    public boolean canCharge(final ServerPlayer owner, final ItemStack stack) {
        // Clears a stale blade tag first, so a blade that has been recovered no longer blocks a
        // new charge.
        synchronize(stack);
        return !stack.has(DEDataComponents.SANCTIFIER_BLADE.get()) && !this.owners.containsValue(owner.getUUID());
    }

    public void launch(final ServerPlayer owner, final ItemStack source, final UUID blade) {
        // Rechecking here means a caller that skips canCharge still cannot record a second blade
        // for the same owner.
        if (!canCharge(owner, source)) throw new IllegalStateException("Sanctifier secondary blade is already deployed");
        this.owners.put(blade, owner.getUUID());
        source.set(DEDataComponents.SANCTIFIER_BLADE.get(), blade);
        setDirty();
    }

    public boolean belongsTo(final UUID blade, final UUID owner) {
        return owner.equals(this.owners.get(blade));
    }

    public void recover(final UUID blade) {
        // Unknown blades return early so the data is not marked dirty without a change.
        if (!this.owners.containsKey(blade)) return;
        this.owners.remove(blade);
        setDirty();
    }

    public void synchronize(final ItemStack stack) {
        final UUID blade = stack.get(DEDataComponents.SANCTIFIER_BLADE.get());
        if (blade != null && !this.owners.containsKey(blade)) stack.remove(DEDataComponents.SANCTIFIER_BLADE.get());
    }

    @Override
    public CompoundTag save(final CompoundTag tag, final HolderLookup.Provider registries) {
        // The encoded map is merged into the tag handed to save; an encoding error throws.
        tag.merge((CompoundTag) OWNERS_CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), this.owners).getOrThrow());
        return tag;
    }

    private static SanctifierBladeRecovery load(final CompoundTag tag, final HolderLookup.Provider registries) {
        final var data = new SanctifierBladeRecovery();
        data.owners.putAll(OWNERS_CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag).getOrThrow());
        return data;
    }
}
