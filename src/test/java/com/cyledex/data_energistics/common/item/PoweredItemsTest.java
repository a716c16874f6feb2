/*
 * Exercises the mod's AE-powered items on one server overworld shared by every test: the data
 * trident, the crystal pickaxe and sword, and the light saber. Energy sits in the AE stored-energy
 * component on the stack, which tests set directly and read back through getAECurrentPower after
 * each action, while Forge Energy charging goes through the item capability. player gives a
 * throwaway player holding an item, and client gives a client-side level to show that only the
 * server spends energy or writes modes. The last test drives LightSaberOrbitEnergy directly: while
 * an orbit charge is open the saber's energy lives in the charge and goes back to the stack once.
 */
package com.cyledex.data_energistics.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.ids.AEComponents;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.item.powered.LightSaberColorData;
import com.cyledex.data_energistics.common.item.powered.PoweredSwordItem;
import com.cyledex.data_energistics.common.item.powered.lightsaber.LightSaberOrbitEnergy;
import com.cyledex.data_energistics.common.item.trident.DataTridentItem;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Powered items started with the mod: AE energy on the stack, and the data trident that spends it. */
class PoweredItemsTest {
    /**
     * JUnit fills this static temporary directory before BeforeAll runs, so start can build the
     * server on it; every test then shares that one world.
     */
    @TempDir
    static Path world;
    /**
     * Holds the overworld, not the server; SERVER.getServer() reaches the server where a test
     * needs it.
     */
    private static ServerLevel SERVER;

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        SERVER = new MinecraftServer(world).overworld();
    }

    /** A client's level, which only reads what the server writes. */
    private static Level client() {
        // getRecipeManager throws, so any path that needs recipes on this client level fails the
        // test.
        return new Level(Level.OVERWORLD, true) {
            @Override
            public RecipeManager getRecipeManager() {
                throw new UnsupportedOperationException();
            }
        };
    }

    private static Player player(ItemStack held) {
        // An anonymous Player at the origin holding the item in its main hand, used below as both
        // attacker and target.
        Player player = new Player(SERVER, BlockPos.ZERO, 0, new GameProfile(UUID.randomUUID(), "tester")) { };
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return player;
    }

    @Test
    void chargesThroughTheForgeEnergyCapabilityAndShowsTheCharge() {
        DataTridentItem trident = DEItems.DATA_TRIDENT.get();
        ItemStack stack = DEItems.DATA_TRIDENT.toStack();
        var energy = stack.getCapability(Capabilities.EnergyStorage.ITEM);
        // 2 FE make 1 AE; the capacity caps what is taken.
        assertEquals(1000, energy.receiveEnergy(1000, false));
        // 1,000 FE received stores 1,000 / 2 = 500 AE.
        assertEquals(500.0, trident.getAECurrentPower(stack));
        // 3,200,000 FE is a capacity of 1,600,000 AE at 2 FE per AE.
        assertEquals(3_200_000, energy.getMaxEnergyStored());
        // With 1,000 FE already in, a simulated fill of Integer.MAX_VALUE is capped at 3,200,000 −
        // 1,000 = 3,199,000.
        assertEquals(3_199_000, energy.receiveEnergy(Integer.MAX_VALUE, true));
        assertEquals(500.0, trident.getAECurrentPower(stack), "a simulation stores nothing");
        // extractEnergy gives nothing out through the capability, even with 500 AE stored.
        assertEquals(0, energy.extractEnergy(100, false));

        stack.set(AEComponents.STORED_ENERGY, 800_000.0);
        assertTrue(trident.isBarVisible(stack));
        // 800,000 AE is half of the 1,600,000 AE capacity, and half of the 13-pixel bar, 6.5,
        // rounds to 7.
        assertEquals(7, trident.getBarWidth(stack));
        List<Component> tooltip = new ArrayList<>();
        trident.appendHoverText(stack, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
        // The stored-energy line comes first, then the repel line, the mode of a fresh stack whose
        // attraction is off.
        assertEquals("tooltip.data_energistics.stored_energy", tooltip.get(0).contents());
        assertEquals("item.data_energistics.data_trident.repel", tooltip.get(1).contents());
    }

    @Test
    void tridentSpendsEnergyOnEachActionAndAnEmptyOneDoesNotAct() {
        DataTridentItem trident = DEItems.DATA_TRIDENT.get();
        ItemStack stack = DEItems.DATA_TRIDENT.toStack();
        Player player = player(stack);
        // With no energy, use fails and hurtEnemy and mineBlock return false without acting;
        // mineBlock is given a null block state.
        assertEquals(InteractionResult.FAIL, trident.use(SERVER, player, InteractionHand.MAIN_HAND).getResult());
        assertFalse(trident.hurtEnemy(stack, player, player));
        assertFalse(trident.mineBlock(stack, SERVER, null, BlockPos.ZERO, player));

        stack.set(AEComponents.STORED_ENERGY, 10_000.0);
        assertTrue(trident.hurtEnemy(stack, player, player));
        assertTrue(trident.mineBlock(stack, SERVER, null, BlockPos.ZERO, player));
        // One hit and one mined block cost 800 AE each: 10,000 − 1,600 = 8,400.
        assertEquals(10_000.0 - 2 * 800, trident.getAECurrentPower(stack));

        assertEquals(InteractionResult.CONSUME, trident.use(SERVER, player, InteractionHand.MAIN_HAND).getResult());
        assertTrue(player.isUsingItem());
        // A tap shorter than 10 ticks costs nothing; a full charge costs once.
        trident.releaseUsing(stack, SERVER, player, trident.getUseDuration(stack, player) - 9);
        assertEquals(8_400.0, trident.getAECurrentPower(stack));
        // 15 ticks held passes the threshold: 800 AE is spent, 8,400 − 800 = 7,600, and the
        // trident leaves the hand as a thrown entity.
        trident.releaseUsing(stack, SERVER, player, trident.getUseDuration(stack, player) - 15);
        assertEquals(7_600.0, trident.getAECurrentPower(stack));
        assertTrue(player.getMainHandItem().isEmpty(), "the full charge throws the trident");
        var thrown = SERVER.getEntitiesOfClass(ThrownTrident.class, new AABB(-9, -9, -9, 9, 9, 9), entity -> true);
        // The thrown entity's weapon stack carries the same 7,600 AE, so the energy travels with
        // the throw.
        assertEquals(7_600.0, trident.getAECurrentPower(thrown.get(0).getWeaponItem()));
        // SIMULATE reports the 800 it could take and leaves the 7,600 on the stack untouched.
        assertEquals(800.0, trident.extractAEPower(stack, 800, Actionable.SIMULATE));
    }

    @Test
    void tridentHitsForSeventeenAndFliesHalfAgainAsFast() {
        var modifiers = DEItems.DATA_TRIDENT.toStack().get(DataComponents.ATTRIBUTE_MODIFIERS);
        // The player's base attack damage of 1.0 plus every attack damage modifier on the stack
        // gives the seventeen in the test name.
        double damage = 1.0 + modifiers.modifiers().stream()
                .filter(entry -> entry.attribute() == Attributes.ATTACK_DAMAGE)
                .mapToDouble(entry -> entry.modifier().amount()).sum();
        assertEquals(DataTridentItem.DAMAGE, damage);

        // A minimal projectile whose type factory returns null; only its motion is read, so synced
        // data and saving are left empty.
        Projectile projectile = new Projectile(EntityType.Builder.<Projectile>of((type, level) -> null, MobCategory.MISC).build("shot"), SERVER) {
            @Override
            protected void defineSynchedData(SynchedEntityData.Builder builder) {
            }

            @Override
            protected void readAdditionalSaveData(CompoundTag tag) {
            }

            @Override
            protected void addAdditionalSaveData(CompoundTag tag) {
            }
        };
        // Shot along +z at power 2.0 with no spread; a velocity length of 3.0 is the 2.0 power
        // times 1.5.
        DEItems.DATA_TRIDENT.get().shoot(projectile, 0, 0, 1, 2.0F, 0);
        assertEquals(3.0, projectile.getDeltaMovement().length(), 1e-9);
    }

    @Test
    void sneakUseFlipsTheFieldModeWithoutCharging() {
        ItemStack stack = DEItems.DATA_TRIDENT.toStack();
        Player player = player(stack);
        // Sneaking turns use into a mode flip, so no charge-up starts.
        player.setShiftKeyDown(true);
        var result = DEItems.DATA_TRIDENT.get().use(SERVER, player, InteractionHand.MAIN_HAND);
        assertEquals(InteractionResult.CONSUME, result.getResult());
        assertTrue(stack.get(DEDataComponents.TRIDENT_ATTRACTION.get()));
        assertFalse(player.isUsingItem());
        DEItems.DATA_TRIDENT.get().use(client(), player, InteractionHand.MAIN_HAND);
        assertTrue(DataTridentItem.isAttracting(stack), "the client does not write the mode");
        // A second server use flips attraction back off.
        DEItems.DATA_TRIDENT.get().use(SERVER, player, InteractionHand.MAIN_HAND);
        assertFalse(DataTridentItem.isAttracting(stack));
    }

    @Test
    void crystalToolsPayPerActionAndAnEmptyOneDoesNotAct() {
        var pickaxe = DEItems.DATA_CRYSTAL_PICKAXE.get();
        ItemStack stack = DEItems.DATA_CRYSTAL_PICKAXE.toStack();
        Player player = player(stack);
        assertFalse(pickaxe.mineBlock(stack, SERVER, null, BlockPos.ZERO, player));
        assertFalse(pickaxe.hurtEnemy(stack, player, player));
        stack.set(AEComponents.STORED_ENERGY, 1_000.0);
        // On the client level mineBlock still reports true, but no energy is taken.
        assertTrue(pickaxe.mineBlock(stack, client(), null, BlockPos.ZERO, player));
        assertEquals(1_000.0, pickaxe.getAECurrentPower(stack), "the client spends nothing");
        // A server mine costs 800 AE, 1,000 − 800 = 200, and those 200 are not enough for the hit
        // tried next, which returns false.
        assertTrue(pickaxe.mineBlock(stack, SERVER, null, BlockPos.ZERO, player));
        assertEquals(200.0, pickaxe.getAECurrentPower(stack));
        assertFalse(pickaxe.hurtEnemy(stack, player, player));
        // Panel damage is read from a fresh stack with no stored energy.
        assertEquals(8.0, PoweredSwordItem.getPanelAttackDamage(DEItems.DATA_CRYSTAL_SWORD.toStack()));
    }

    @Test
    void lightSaberHitsForItsPanelDamageWhilePoweredInItsBladeColour() {
        ItemStack saber = DEItems.DATA_LIGHT_SABER.toStack();
        assertEquals(10.0, PoweredSwordItem.getPanelAttackDamage(saber));
        assertEquals(20.0, PoweredSwordItem.getPanelAttackDamage(DEItems.DATA_SANCTIFIER.toStack()));
        Player player = player(saber);
        assertFalse(DEItems.DATA_LIGHT_SABER.get().hurtEnemy(saber, player, player), "an empty saber does not act");
        saber.set(AEComponents.STORED_ENERGY, 1_000.0);
        assertTrue(DEItems.DATA_LIGHT_SABER.get().hurtEnemy(saber, player, player));
        // A saber hit costs 400 AE: 1,000 − 400 = 600.
        assertEquals(600.0, DEItems.DATA_LIGHT_SABER.get().getAECurrentPower(saber));

        // With no colour component the blade takes the default colour.
        assertEquals(LightSaberColorData.DEFAULT_BLADE_COLOR, LightSaberColorData.getBladeColor(saber));
        saber.set(DEDataComponents.LIGHT_SABER_COLOR.get(), "red");
        assertEquals(DyeColor.RED.getTextureDiffuseColor(), LightSaberColorData.getBladeColor(saber));
        // A name that matches no dye falls back to the default colour instead of failing.
        saber.set(DEDataComponents.LIGHT_SABER_COLOR.get(), "no_such_dye");
        assertEquals(LightSaberColorData.DEFAULT_BLADE_COLOR, LightSaberColorData.getBladeColor(saber));
    }

    @Test
    void saberSpendsItsOrbitChargeAndGetsItBackWithACooldownWhenTheOrbitCloses() {
        var server = SERVER.getServer();
        var owner = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "caster"), ClientInformation.createDefault());
        PoweredSwordItem saber = DEItems.DATA_LIGHT_SABER.get();
        ItemStack stack = DEItems.DATA_LIGHT_SABER.toStack();
        stack.set(AEComponents.STORED_ENERGY, 10_000.0);
        var bank = LightSaberOrbitEnergy.get(server);
        // begin tags the stack with the charge id and registers the charge under the owner's UUID,
        // as the next two asserts check.
        var charge = bank.begin(stack, owner, UUID.randomUUID());
        assertEquals(charge.id(), stack.get(DEDataComponents.LIGHT_SABER_INSTANCE.get()));
        assertEquals(charge, bank.findOwner(owner.getUUID()));

        // While the orbit runs, hits and charging act on the charge, not on the stack.
        assertTrue(saber.hurtEnemy(stack, owner, owner));
        // After the 400 AE hit the charge holds 9,600, leaving 1,590,400 of room; of the 1,591,000
        // offered, 1,591,000 − 1,590,400 = 600 does not fit and is returned.
        assertEquals(600.0, saber.injectAEPower(stack, 1_591_000.0, Actionable.MODULATE));
        // The charge is now full at 1,600,000 AE, while the stack component keeps its 10,000.
        assertEquals(1_600_000.0, saber.getAECurrentPower(stack));
        assertEquals(10_000.0, stack.get(AEComponents.STORED_ENERGY));

        // The first close at time 1,000 sets the cooldown end to 1,000 + 900 = 1,900; the second,
        // at 5,000, comes after the charge is already closed.
        bank.close(charge.id(), 1_000);
        bank.close(charge.id(), 5_000);
        // After this inventory tick the stack holds the charge's full 1,600,000 AE and the bank no
        // longer knows the charge.
        saber.inventoryTick(stack, server.overworld(), owner, 0, true);
        assertEquals(1_600_000.0, stack.get(AEComponents.STORED_ENERGY));
        assertEquals(1_900L, stack.get(DEDataComponents.LIGHT_SABER_COOLDOWN_END.get()), "a second close does not push the cooldown");
        assertEquals(null, bank.getCharge(charge.id()), "the charge is handed back once");
    }
}
