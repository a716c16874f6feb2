/*
 * Runs the stasis domain end to end on a started server. A player wearing a platform whose chip
 * has the domain research, linked to a grid through a singularity on the bridge's frequency, sends
 * the domain request. It is refused with no cooldown while the grid lacks energy; with energy it
 * opens one domain, charges the grid and starts a 1200-tick timer. Mobs inside are frozen and
 * their damage held until the domain closes, after which the cooldown refuses a second request
 * without charging.
 */
package com.cyledex.data_energistics.common.weapon.platform.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.ids.AEComponents;
import appeng.core.definitions.AEItems;
import appeng.me.Grid;

import com.cyledex.data_energistics.QuantumBridges;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.data.DEMobEffects;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalQuantumAccess;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.network.PlatformRpc;
import com.cyledex.data_energistics.common.weapon.platform.storage.WeaponPlatformInventory;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataFlowKey;
import com.lowdragmc.lowdraglib2.syncdata.rpc.RPCSender;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The stasis domain, opened by the platform's domain request (op 17) on a started server, paid from the linked grid. */
class StasisDomainTest {
    /**
     * The same frequency is registered for the grid and written on the singularity, which is what
     * lets the player's link resolve to that grid.
     */
    static final long FREQUENCY = 17;

    /**
     * Mob is abstract, so this minimal subclass lets the test place plain mobs inside and outside
     * the domain.
     */
    static final class Dummy extends Mob {
        Dummy(EntityType<Dummy> type, Level level) {
            super(type, level);
        }
    }

    @Test
    void domainFreezesItsSquareForItsDurationThenCoolsDownAndIsRefusedWithoutEnergy(@TempDir Path world) throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        var server = new MinecraftServer(world);
        var level = server.overworld();
        var grid = new Grid();
        QuantumBridges.register(level, FREQUENCY, grid);
        var player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "owner"), null);
        var singularity = AEItems.QUANTUM_ENTANGLED_SINGULARITY.stack();
        singularity.set(AEComponents.ENTANGLED_SINGULARITY_ID, FREQUENCY);
        // The singularity only needs to be in the main inventory, here slot 5, for the link
        // resolved below to be found.
        player.getInventory().items.set(5, singularity);
        server.getPlayerList().placeNewPlayer(player);
        level.addNewPlayer(player);
        var platform = new ItemStack(DEItems.DIGITAL_WEAPON_PLATFORM);
        var chip = new ItemStack(DEItems.COMPLEXIFIED_BIOCHIPS);
        chip.set(DEDataComponents.RESEARCH_UPGRADES, new ItemResearchUpgrades(ObjectList.of(PlatformAbility.DOMAIN.research)));
        new WeaponPlatformInventory(platform).insertItem(WeaponPlatformInventory.CHIP_SLOT, chip, false);
        player.setItemSlot(EquipmentSlot.HEAD, platform);
        var type = EntityType.Builder.<Dummy>of(Dummy::new, MobCategory.MONSTER).build("dummy");
        var inside = new Dummy(type, level);
        // At x = z = 20 this mob is in chunk (1, 1), since 20 / 16 rounds down to 1; at x = 60 the
        // other is in chunk (3, 0).
        inside.setPos(20, 64, 20);
        level.addFreshEntity(inside);
        var outside = new Dummy(type, level);
        outside.setPos(60, 64, 0);
        level.addFreshEntity(outside);
        var domains = StasisDomainSavedData.get(server);

        // No energy in the linked grid: refused, and no cooldown starts.
        PlatformRpc.request(RPCSender.ofClient(player), PlatformRpc.DOMAIN, 0, 0);
        assertTrue(domains.domains().isEmpty());
        assertEquals(0, domains.cooldown(server, player.getUUID()));

        var link = TerminalQuantumAccess.resolve(player);
        assertNotNull(link);
        // With 1.0e9 power and 2,000,000 data flow the request succeeds, and the power then drops
        // by exactly 64,800.
        grid.getEnergyService().injectPower(1.0e9, Actionable.MODULATE);
        link.storage().insert(DataFlowKey.of(), 2_000_000, Actionable.MODULATE, link.source());
        PlatformRpc.request(RPCSender.ofClient(player), PlatformRpc.DOMAIN, 0, 0);
        assertEquals(1, domains.domains().size());
        assertEquals(3, domains.domains().getFirst().size());
        assertEquals(1.0e9 - 64_800, grid.getEnergyService().getStoredPower(), 1e-3);
        // The remaining time is the full 1200 ticks right after opening, before any server tick.
        assertEquals(1200, domains.remaining(server, player.getUUID()));

        // Chunk (1, 1) lies in the 3x3 square around the owner's chunk (0, 0), chunk (3, 0) does not; the owner is exempt.
        assertTrue(DomainStasis.frozen(inside));
        assertFalse(DomainStasis.frozen(outside));
        assertFalse(DomainStasis.frozen(player));
        // freezeTick reports true and applies the stasis effect for an entity the domain holds;
        // for the mob outside it reports false.
        assertTrue(DomainStasis.freezeTick(inside));
        assertTrue(inside.hasEffect(DEMobEffects.RADIX_STASIS));
        assertFalse(DomainStasis.freezeTick(outside));
        // Damage inside is held and replayed once the domain ends.
        inside.hurt(inside.damageSources().magic(), 5);
        assertEquals(inside.getMaxHealth(), inside.getHealth(), 1e-4);

        // With 1200 remaining the domain is still open after 1200 ticks and closes on the 1201st,
        // so an end check moved by one tick breaks the two assertions below.
        for (int tick = 0; tick < 1200; tick++) {
            server.tickServer(() -> true);
        }
        assertTrue(DomainStasis.frozen(inside), "still open on its last tick");
        server.tickServer(() -> true);
        assertTrue(domains.domains().isEmpty(), "the domain ends after 1200 ticks");
        assertFalse(DomainStasis.frozen(inside));
        // The 5 damage held earlier is applied only now, leaving health at maximum minus 5.
        assertEquals(inside.getMaxHealth() - 5, inside.getHealth(), 1e-4);
        assertTrue(domains.cooldown(server, player.getUUID()) > 0);

        // A second request during the cooldown is refused.
        double stored = grid.getEnergyService().getStoredPower();
        PlatformRpc.request(RPCSender.ofClient(player), PlatformRpc.DOMAIN, 0, 0);
        assertTrue(domains.domains().isEmpty());
        assertEquals(stored, grid.getEnergyService().getStoredPower(), 1e-3);
    }
}
