package com.cyledex.data_energistics.common.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.data.DEMobEffects;
import com.cyledex.data_energistics.common.effect.reboot.RadixReboot;
import com.cyledex.data_energistics.common.network.packets.action.ChromaticGlowPayload;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformChipUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.storage.WeaponPlatformInventory;
import com.cyledex.data_energistics.common.world.reboot.RebootCooldownSavedData;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.connection.ConnectionType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Radix reboot, chromatic glow, radix stasis, weapon burn and radix redundancy on a started server. */
class CombatEffectsTest {
    @TempDir
    static Path world;
    static MinecraftServer server;
    static ServerLevel level;
    static EntityType<Dummy> type;

    static final class Dummy extends Mob {
        Dummy(EntityType<Dummy> type, Level level) {
            super(type, level);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        server = new MinecraftServer(world);
        level = server.overworld();
        type = EntityType.Builder.<Dummy>of(Dummy::new, MobCategory.MONSTER).build("dummy");
    }

    static Dummy mob() {
        var mob = new Dummy(type, level);
        level.addFreshEntity(mob);
        return mob;
    }

    static ServerPlayer rebootResearchedPlayer() {
        var player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "rebooter"), null);
        level.addNewPlayer(player);
        var platform = new ItemStack(DEItems.DIGITAL_WEAPON_PLATFORM);
        var chip = new ItemStack(DEItems.COMPLEXIFIED_BIOCHIPS);
        chip.set(DEDataComponents.RESEARCH_UPGRADES, new ItemResearchUpgrades(ObjectList.of(PlatformChipUpgrades.REBOOT)));
        new WeaponPlatformInventory(platform).insertItem(WeaponPlatformInventory.CHIP_SLOT, chip, false);
        player.setItemSlot(EquipmentSlot.HEAD, platform);
        return player;
    }

    @Test
    void rebootAnchorRestoresALethallyHitPlayerOnceThenCoolsDown() {
        var player = rebootResearchedPlayer();
        player.setPos(10, 64, 10);
        RadixReboot.activate(player);
        assertTrue(player.hasEffect(DEMobEffects.RADIX_REBOOT));
        player.setPos(50, 70, 50);
        player.setHealth(4);
        player.hurt(player.damageSources().magic(), 30);
        assertTrue(player.isAlive());
        assertEquals(20.0F, player.getHealth(), 1e-4);
        assertEquals(10.0, player.getX(), 1e-9);
        assertTrue(RebootCooldownSavedData.get(server).remaining(server, player.getUUID()) > 0);
        assertTrue(player.hasEffect(DEMobEffects.RADIX_REBOOT_COOLDOWN));
        assertFalse(player.removeEffect(DEMobEffects.RADIX_REBOOT_COOLDOWN), "the marker stays while the cooldown runs");
        player.hurt(player.damageSources().magic(), 30);
        assertTrue(player.isDeadOrDying(), "no second reboot during the cooldown");
    }

    @Test
    void chromaticGlowIsKeptUntilItsTimeAndReachesClientsThroughItsPayload() {
        var mob = mob();
        ChromaticGlow.apply(mob, 0x12AB34);
        assertEquals(0x12AB34, ChromaticGlow.color(mob));
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess(), ConnectionType.OTHER);
        var sent = new ChromaticGlowPayload(mob.getId(), 0x55, level.getGameTime() + 1);
        ChromaticGlowPayload.STREAM_CODEC.encode(buffer, sent);
        assertEquals(sent, ChromaticGlowPayload.STREAM_CODEC.decode(buffer));
        ChromaticGlow.accept(mob, sent.color(), level.getGameTime());
        assertEquals(-1, ChromaticGlow.color(mob), "the colour is gone on its last tick");
    }

    @Test
    void radixStasisFreezesAMobsAiAndGivesBackItsOwnFlag() {
        var mob = mob();
        mob.addEffect(new MobEffectInstance(DEMobEffects.RADIX_STASIS, 2));
        level.tick(() -> true);
        assertTrue(mob.isNoAi());
        level.tick(() -> true);
        assertFalse(mob.hasEffect(DEMobEffects.RADIX_STASIS));
        assertFalse(mob.isNoAi());
        assertFalse(mob.hasData(DEAttachments.RADIX_STASIS_ORIGINAL_NO_AI));
    }

    @Test
    void weaponBurnPulsesOnceASecondAndDecays() {
        var mob = mob();
        WeaponBurn.applyWithDecay(mob, null, 40, 4.0F);
        for (int tick = 0; tick < 20; tick++) {
            level.tick(() -> true);
        }
        float afterFirstSecond = mob.getHealth();
        assertTrue(afterFirstSecond < mob.getMaxHealth(), "one pulse in the first second");
        for (int tick = 0; tick < 40; tick++) {
            level.tick(() -> true);
        }
        assertFalse(mob.hasData(DEAttachments.WEAPON_BURN));
        assertTrue(mob.getMaxHealth() - afterFirstSecond > afterFirstSecond - mob.getHealth(), "the second pulse is weaker");
    }

    @Test
    void cannonHitsStackRedundancyLayersUpToThirtyTwo() {
        var mob = mob();
        assertEquals(0, RadixRedundancyEffectLogic.layers(mob));
        RadixRedundancyEffectLogic.applyCannonHit(mob, 100, null, 0.0F, false, 1.0F);
        RadixRedundancyEffectLogic.applyCannonHit(mob, 100, null, 0.0F, true, 1.0F);
        assertEquals(3, RadixRedundancyEffectLogic.layers(mob));
        mob.addEffect(new MobEffectInstance(DEMobEffects.RADIX_REDUNDANCY, 100, 31));
        RadixRedundancyEffectLogic.applyCannonHit(mob, 100, null, 1.0F, true, 1.0F);
        assertEquals(32, RadixRedundancyEffectLogic.layers(mob));
        assertEquals(mob.getMaxHealth() - 1.0F, mob.getHealth(), 1e-4, "the whole hit again at full layers");
    }
}
