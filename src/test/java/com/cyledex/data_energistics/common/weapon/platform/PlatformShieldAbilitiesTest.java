/*
 * Checks the worn platform's energy shield and its per-tick paid abilities against a grid
 * registered under FREQUENCY and shared by both tests. wearing builds a linked, logged-in player
 * whose chip holds the research for the chosen abilities. It switches each ability on with ABILITY
 * requests after OPEN, then empties the grid so each test sets the energy it needs. The shield's
 * state lives in the PLATFORM_SHIELD component on the head stack as charge, cooldown end tick and
 * a boolean. Damage is judged by a listener for LivingIncomingDamageEvent on the loader's bus, and
 * a lethal hit by PlatformShield.resistDeath.
 */
package com.cyledex.data_energistics.common.weapon.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.ids.AEComponents;
import appeng.core.definitions.AEItems;
import appeng.me.Grid;

import com.cyledex.data_energistics.QuantumBridges;
import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.network.PlatformRpc;
import com.cyledex.data_energistics.common.weapon.platform.shield.PlatformShield;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldState;
import com.cyledex.data_energistics.common.weapon.platform.storage.WeaponPlatformInventory;
import com.lowdragmc.lowdraglib2.syncdata.rpc.RPCSender;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The worn platform's energy shield and per-tick abilities, switched on by its ability requests and paid from the linked grid. */
class PlatformShieldAbilitiesTest {
    /**
     * Registered with GRID in start, so singularities set to this id link to it.
     */
    static final long FREQUENCY = 1111;
    static final Grid GRID = new Grid(Long.MAX_VALUE, 100_000);
    static MinecraftServer server;

    @BeforeAll
    static void start(@TempDir Path world) throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        server = new MinecraftServer(world);
        QuantumBridges.register(server.overworld(), FREQUENCY, GRID);
    }

    /**
     * 1e9 is far above the 100_000 capacity, so one call always empties the grid.
     */
    static void drain() {
        GRID.getEnergyService().extractAEPower(1.0e9, Actionable.MODULATE, PowerMultiplier.ONE);
    }

    /** A linked player wearing a platform whose chip has researched the abilities, each turned on in the platform window. */
    static ServerPlayer wearing(PlatformAbility... abilities) {
        var player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "owner"), null);
        var singularity = AEItems.QUANTUM_ENTANGLED_SINGULARITY.stack();
        singularity.set(AEComponents.ENTANGLED_SINGULARITY_ID, FREQUENCY);
        player.getInventory().items.set(5, singularity);
        // The player is registered with both the player list and the overworld before the platform
        // is equipped.
        server.getPlayerList().placeNewPlayer(player);
        server.overworld().addNewPlayer(player);
        var chip = new ItemStack(DEItems.COMPLEXIFIED_BIOCHIPS);
        // Each requested ability's research id goes onto the chip as its research upgrades.
        chip.set(DEDataComponents.RESEARCH_UPGRADES, new ItemResearchUpgrades(ObjectList.of(Arrays.stream(abilities).map(a -> a.research).toArray(ResourceLocation[]::new))));
        var platform = new ItemStack(DEItems.DIGITAL_WEAPON_PLATFORM);
        new WeaponPlatformInventory(platform).insertItem(WeaponPlatformInventory.CHIP_SLOT, chip, false);
        player.setItemSlot(EquipmentSlot.HEAD, platform);
        // The window must be open before the ABILITY requests, each of which passes the ability's
        // ordinal as its argument.
        PlatformRpc.request(RPCSender.ofClient(player), PlatformRpc.OPEN, 0, 0);
        for (var ability : abilities) PlatformRpc.request(RPCSender.ofClient(player), PlatformRpc.ABILITY, 0, ability.ordinal());
        // Draining here means abilities switched on above find no energy until the test injects
        // some.
        drain();
        return player;
    }

    static ShieldState shield(ServerPlayer player) {
        return player.getItemBySlot(EquipmentSlot.HEAD).getOrDefault(DEDataComponents.PLATFORM_SHIELD, ShieldState.EMPTY);
    }

    /** What the shield's damage listener, on the loader's bus, lets through. */
    static float incoming(ServerPlayer player, DamageSource source, float amount) {
        // Posting the event directly, without calling hurt, shows what the shield listener lets
        // through; a cancelled event counts as 0.
        var event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(player, source, amount));
        return event.isCanceled() ? 0 : event.getAmount();
    }

    /** A plain hit of 1 from the source leaves the player's health whole. */
    static boolean invulnerable(ServerPlayer player, DamageSource source) {
        // True only if hurt reports no damage and health is unchanged, so a hit absorbed after the
        // fact would not pass.
        float health = player.getHealth();
        return !player.hurt(source, 1) && player.getHealth() == health;
    }

    @Test
    void shieldRechargesFromTheGridAbsorbsHitsOverloadsToItsReserveAndRefusesDeathOutsideTheCooldown() {
        var player = wearing(PlatformAbility.SHIELD);
        GRID.getEnergyService().injectPower(10_000, Actionable.MODULATE);
        // Forty ticks give two recharges of 20 points at 100 AE each: charge 40, energy 10_000 -
        // 4_000 = 6_000.
        for (int tick = 0; tick < 40; tick++) player.tick();
        // 20 points every 20 ticks at 100 AE a point.
        assertEquals(new ShieldState(40, 0, true), shield(player));
        assertEquals(10_000 - 4_000, GRID.getEnergyService().getStoredPower(), 1e-9);

        var platform = player.getItemBySlot(EquipmentSlot.HEAD);
        var source = player.damageSources().generic();
        var now = server.overworld().getGameTime();
        // Full charge of 1000 with no cooldown, so the hits below start from a known state.
        platform.set(DEDataComponents.PLATFORM_SHIELD, new ShieldState(1000, 0, true));
        // A hit within the charge costs one point per 100 damage and never reaches health.
        assertFalse(player.hurt(source, 250));
        assertEquals(998, shield(player).charge());
        // A hit beyond it overloads: charge drops to the reserve (15% of 2000) and a cooldown starts.
        assertFalse(player.hurt(source, 150_000));
        assertEquals(new ShieldState(300, now + 1200, true), shield(player));
        assertEquals(player.getMaxHealth(), player.getHealth());
        // During the cooldown the charge only thins the hit, then is spent.
        assertEquals(150, incoming(player, source, 30_150), 1e-3);
        assertEquals(0, shield(player).charge());
        // A cooldown end of now + 1 is still in the future, so death is not refused even with
        // charge left.
        platform.set(DEDataComponents.PLATFORM_SHIELD, new ShieldState(1000, now + 1, true));
        assertFalse(PlatformShield.resistDeath(player));
        // Out of the cooldown, a death is refused by an overload.
        platform.set(DEDataComponents.PLATFORM_SHIELD, new ShieldState(1000, 0, true));
        assertTrue(PlatformShield.resistDeath(player));
        assertEquals(new ShieldState(300, now + 1200, true), shield(player));
    }

    @Test
    void paidAbilitiesFeedGrantFlightAndProtectFromSuffocationOnlyWhileTheGridPays() {
        var player = wearing(PlatformAbility.SATIETY, PlatformAbility.FLIGHT, PlatformAbility.SUFFOCATION_PROTECTION);
        GRID.getEnergyService().injectPower(10_000, Actionable.MODULATE);
        // Food starts at 5, so the single tick must fill it to 20.
        player.getFoodData().setFoodLevel(5);
        player.tick();
        assertEquals(20, player.getFoodData().getFoodLevel());
        // Flight shows both as the loader's creative flight attribute and as the platform motion
        // attachment's flying flag.
        assertEquals(1, player.getAttributeValue(NeoForgeMod.CREATIVE_FLIGHT), 1e-9);
        assertTrue(player.getData(DEAttachments.PLATFORM_MOTION).flying);
        // Drowning and in-wall damage are blocked, while generic damage still lands, so only the
        // suffocation sources are covered.
        assertTrue(invulnerable(player, player.damageSources().drown()));
        assertTrue(invulnerable(player, player.damageSources().inWall()));
        assertFalse(invulnerable(player, player.damageSources().generic()));
        // One tick of the three abilities costs 32 + 256 + 32 = 320 AE, leaving 9_680.
        assertEquals(10_000 - 32 - 256 - 32, GRID.getEnergyService().getStoredPower(), 1e-9);

        // The grid runs dry: nothing is granted and flight is released.
        drain();
        player.getFoodData().setFoodLevel(5);
        // With the grid empty this tick pays for nothing: food stays at 5, the flight attribute
        // returns to 0 and drowning hurts again.
        player.tick();
        assertEquals(5, player.getFoodData().getFoodLevel());
        assertEquals(0, player.getAttributeValue(NeoForgeMod.CREATIVE_FLIGHT), 1e-9);
        assertFalse(invulnerable(player, player.damageSources().drown()));
    }
}
