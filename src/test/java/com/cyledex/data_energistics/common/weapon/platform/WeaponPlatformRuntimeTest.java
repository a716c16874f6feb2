package com.cyledex.data_energistics.common.weapon.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.features.Locatables;
import appeng.api.ids.AEComponents;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.core.definitions.AEItems;
import appeng.me.Grid;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalQuantumAccess;
import com.cyledex.data_energistics.common.weapon.platform.flight.FloatingGunFlight;
import com.cyledex.data_energistics.common.weapon.platform.storage.WeaponPlatformInventory;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataKey;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The worn platform ticking with its player: guns deploy, pick a hostile, pay from the linked grid and fire. */
class WeaponPlatformRuntimeTest {
    static final long FREQUENCY = 77;
    static final Grid GRID = new Grid(Long.MAX_VALUE, 1_000_000);
    @TempDir
    static Path world;
    static MinecraftServer server;
    static ServerLevel level;

    static final class Hostile extends Mob implements Enemy {
        Hostile(EntityType<Hostile> type, Level level) {
            super(type, level);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        server = new MinecraftServer(world);
        level = server.overworld();
        IGridNode node = new IGridNode() {
            @Override
            public @Nullable IGrid getGrid() {
                return GRID;
            }

            @Override
            public boolean isOnline() {
                return true;
            }

            @Override
            public int getOwningPlayerId() {
                return -1;
            }
        };
        IActionHost bridge = () -> node;
        Locatables.quantumNetworkBridges().register(level, FREQUENCY, bridge);
    }

    @Test
    void wornPlatformDeploysItsGunsAndShootsAHostileWithPaidAmmunition() {
        var player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "gunner"), null);
        level.addNewPlayer(player);
        var singularity = AEItems.QUANTUM_ENTANGLED_SINGULARITY.stack();
        singularity.set(AEComponents.ENTANGLED_SINGULARITY_ID, FREQUENCY);
        player.getInventory().items.set(5, singularity);
        var platform = new ItemStack(DEItems.DIGITAL_WEAPON_PLATFORM);
        var inventory = new WeaponPlatformInventory(platform);
        inventory.insertItem(WeaponPlatformInventory.CHIP_SLOT, new ItemStack(DEItems.COMPLEXIFIED_BIOCHIPS), false);
        inventory.insertItem(0, new ItemStack(DEItems.DIGITAL_FLOATING_GUN), false);
        inventory.insertItem(1, new ItemStack(DEItems.DIGITAL_FLOATING_GUN), false);
        player.setItemSlot(EquipmentSlot.HEAD, platform);
        var link = TerminalQuantumAccess.resolve(player);
        GRID.getEnergyService().injectPower(500_000, Actionable.MODULATE);
        link.storage().insert(DataKey.of(), 100, Actionable.MODULATE, link.source());

        var hostile = new Hostile(EntityType.Builder.<Hostile>of(Hostile::new, MobCategory.MONSTER).sized(0.6F, 1.9F).build("hostile"), level);
        hostile.setPos(4, 0, 0);
        level.addFreshEntity(hostile);

        for (int tick = 0; tick < 40; tick++) {
            server.tickServer(() -> true);
            player.tick();
        }
        assertEquals(2, level.getEntitiesOfClass(FloatingGunFlight.class, player.getBoundingBox().inflate(16)).size());
        assertTrue(GRID.getEnergyService().getStoredPower() < 500_000, "shots drew energy");
        assertTrue(hostile.getHealth() < hostile.getMaxHealth() || !hostile.isAlive(), "the hostile was hit");
        assertTrue(RPCPacketDistributor.received(player).stream()
                .anyMatch(call -> call.id().equals("data_energistics:weapon_platform_snapshot")), "the owner got snapshots");
    }
}
