/*
 * Round-trips the bolt's saved state through its NBT codec and its spawn data through its network
 * stream codec, and checks the rail ammunition damage values. The codecs need no level, so no
 * loader or server is started. The state helper fills every field of CannonBoltState with fixed
 * values, except the homing target, which is a fresh random UUID.
 */
package com.cyledex.data_energistics.common.entity.projectile.cannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.item.powered.cannon.ammunition.RailAmmunition;

import io.netty.buffer.Unpooled;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.connection.ConnectionType;

import org.junit.jupiter.api.Test;

/** Bolts of the matter converging crossbow: saved state and spawn data. */
class CannonBoltTest {
    private static final CannonShot SHOT = new CannonShot(8.0F, 3.0F, 96.0D);

    private static CannonBoltState state(int singularityTicks) {
        // The arguments follow the record's field order. Only singularity ticks vary, so the
        // codec's upper bound can be tested with this same helper.
        return new CannonBoltState(SHOT, Optional.of(new RailShot(RailAmmunition.HEAVY, 2, 0.75F)), true, 2.5F,
                singularityTicks, 12.5D, 0xFF00FF, 2, 1, true, false, Optional.of(UUID.randomUUID()), 1,
                new ItemStack(Items.BOOK));
    }

    @Test
    void boltStateSavesAndLoads() {
        var saved = state(4);
        Tag tag = CannonBoltState.CODEC.encodeStart(NbtOps.INSTANCE, saved).getOrThrow();
        var loaded = CannonBoltState.CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow();
        assertEquals(saved.shot(), loaded.shot());
        assertEquals(saved.railShot(), loaded.railShot());
        assertEquals(saved.homingTarget(), loaded.homingTarget());
        assertEquals(saved.traveledDistance(), loaded.traveledDistance());
        // ItemStack has no value equality, so ItemStack.matches compares the item, the count and
        // the components.
        assertTrue(ItemStack.matches(saved.weapon(), loaded.weapon()));

        // Without rail shot and homing target they load as empty; singularity ticks above 10 are refused.
        var trimmed = (CompoundTag) tag.copy();
        trimmed.remove("rail_shot");
        trimmed.remove("homing_target");
        var plain = CannonBoltState.CODEC.parse(NbtOps.INSTANCE, trimmed).getOrThrow();
        assertEquals(Optional.empty(), plain.railShot());
        assertEquals(Optional.empty(), plain.homingTarget());
        // The refusal comes back as an error in the parse result rather than as a thrown
        // exception.
        trimmed.put("singularity_ticks", IntTag.valueOf(11));
        assertTrue(CannonBoltState.CODEC.parse(NbtOps.INSTANCE, trimmed).error().isPresent());
    }

    @Test
    void spawnDataCrossesTheWireAndRefusesNonFiniteVelocity() {
        var spawn = new CannonBoltSpawn(new ItemStack(Items.BOOK, 3), new Vec3(0.5D, -1.25D, 2.0D), SHOT,
                Optional.of(new RailShot(RailAmmunition.FE, 1, 0.5F)));
        // Encode and decode share one buffer, so decode reads exactly what encode wrote, in the
        // same order.
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
        CannonBoltSpawn.STREAM_CODEC.encode(buffer, spawn);
        var received = CannonBoltSpawn.STREAM_CODEC.decode(buffer);
        assertEquals(spawn.velocity(), received.velocity());
        assertEquals(spawn.railShot(), received.railShot());
        // The count of 3 survives, which shows the whole stack is sent and not just the item.
        assertEquals(3, received.ammunition().getCount());

        // This buffer is written by hand in the order the spawn codec reads: stack, three velocity
        // doubles, shot, then false for the absent rail shot. NaN is placed as the x velocity.
        var bad = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
        ItemStack.STREAM_CODEC.encode(bad, new ItemStack(Items.BOOK));
        bad.writeDouble(Double.NaN).writeDouble(0).writeDouble(0);
        CannonShot.STREAM_CODEC.encode(bad, SHOT);
        bad.writeBoolean(false);
        // Decoding throws instead of yielding a spawn with a non-finite velocity.
        assertThrows(IllegalArgumentException.class, () -> CannonBoltSpawn.STREAM_CODEC.decode(bad));
    }

    @Test
    void railAmmunitionDamageGrowsWithCards() {
        // Heavy ammunition deals 30 with no cards and 60 with two cards, so two cards double its
        // damage.
        assertEquals(30.0F, RailAmmunition.HEAVY.damage(0));
        assertEquals(60.0F, RailAmmunition.HEAVY.damage(2));
        // Data ammunition with three cards is refused as soon as the shot is built, not later when
        // it is used.
        assertThrows(IllegalArgumentException.class, () -> new RailShot(RailAmmunition.DATA, 3, 0.5F));
    }
}
