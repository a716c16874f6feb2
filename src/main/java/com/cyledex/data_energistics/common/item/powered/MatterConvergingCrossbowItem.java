package com.cyledex.data_energistics.common.item.powered;

import com.cyledex.data_energistics.api.research.ResearchAccess;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.entity.projectile.cannon.CannonShot;
import com.cyledex.data_energistics.common.entity.projectile.cannon.ElementalGrenade;
import com.cyledex.data_energistics.common.entity.projectile.cannon.MatterConvergingBoltEntity;
import com.cyledex.data_energistics.common.item.powered.cannon.rail.RailLauncher;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunTargeting;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The matter converging crossbow (the star shard): a powered weapon that fires grenades, rail shots
 * or bolts, as its mode component says. Each mode is unlocked on the stack by its own research.
 */
public class MatterConvergingCrossbowItem extends Item implements ConditionalDataFlowCellItem {
    /**
     * What its bolts fire with: a floating gun's normal shot (6 damage, 3 blocks a tick), dropped past the platform's
     * fire control radius (160 blocks).
     */
    public static final CannonShot SHOT = new CannonShot(GunForm.NORMAL.damage, 3.0F, GunTargeting.FIRE_CONTROL_RADIUS);

    public MatterConvergingCrossbowItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    /** The stack's mode; a stack that never switched fires grenades. */
    public static MatterConvergingCrossbowMode mode(ItemStack stack) {
        String id = stack.get(DEDataComponents.MATTER_CONVERGING_CROSSBOW_MODE.get());
        return id == null ? MatterConvergingCrossbowMode.GRENADE : MatterConvergingCrossbowMode.byId(id);
    }

    /** Whether the mode's research has been applied to this stack. */
    public static boolean isModeUnlocked(ItemStack stack, MatterConvergingCrossbowMode mode) {
        return ResearchAccess.hasUpgrade(stack, mode.researchId());
    }

    /** Drawing needs the active mode's research and the energy of one shot; in rail mode it leaves a rail launch pending. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!isModeUnlocked(stack, mode(stack)) || !hasSufficientEnergy(stack)) {
            return InteractionResultHolder.fail(stack);
        }
        if (!level.isClientSide && mode(stack) == MatterConvergingCrossbowMode.RAIL) {
            RailLauncher.start(player, hand);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72_000;
    }

    /** The release pays for the shot, if energy is still there, and fires by mode: a grenade, the pending rail launch, or a bolt. */
    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(level instanceof ServerLevel server) || !hasSufficientEnergy(stack)) {
            return;
        }
        consumeActionEnergy(stack);
        switch (mode(stack)) {
            case GRENADE -> server.addFreshEntity(new ElementalGrenade(server, entity));
            case RAIL -> RailLauncher.launch(server, entity, SHOT);
            case CROSSBOW -> server.addFreshEntity(new MatterConvergingBoltEntity(server, entity, stack, SHOT, Optional.empty()));
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("research.data_energistics.weapon_mode." + mode(stack).nameKey()));
        appendEnergyHoverText(stack, tooltip);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return isEnergyBarVisible(stack);
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        return getEnergyBarWidth(stack);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return getEnergyBarColor(stack);
    }
}
