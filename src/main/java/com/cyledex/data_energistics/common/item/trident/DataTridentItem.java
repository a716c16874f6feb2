/*
 * A trident item that runs on stored AE energy through the ConditionalDataFlowCellItem defaults.
 * It cannot be thrown, and hits and mined blocks are not counted, unless enough energy is stored.
 * The server spends action energy for a counted hit, a mined block or a charged throw. Sneak-use
 * flips an attract/repel flag kept in a data component on the stack, and TridentMobField reads
 * that flag each tick while the thrown trident flies. The tooltip and item bar show energy and
 * cell state instead of durability. Throws leave 1.5 times faster than a plain trident.
 */
package com.cyledex.data_energistics.common.item.trident;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.item.powered.ConditionalDataFlowCellItem;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class DataTridentItem extends TridentItem implements ConditionalDataFlowCellItem {
    /**
     * Total main-hand attack damage. The modifier adds DAMAGE minus 1 because a player's base
     * attack damage is 1, so 16 + 1 gives 17.
     */
    public static final float DAMAGE = 17.0f;
    /**
     * Applied in shoot. A requested velocity of 2.0 leaves at 3.0.
     */
    public static final float FLIGHT_SPEED_MULTIPLIER = 1.5f;

    public DataTridentItem(Properties properties) {
        // Takes the vanilla trident's tool component so mining and tool behaviour match a plain
        // trident, and keeps the item unstackable so each energy store belongs to a single stack.
        super(properties
                .stacksTo(1)
                .rarity(Rarity.RARE)
                .attributes(createDataTridentAttributes())
                .component(DataComponents.TOOL, TridentItem.createToolProperties()));
    }

    private static ItemAttributeModifiers createDataTridentAttributes() {
        // Reuses the base attack damage id on the main-hand slot, so withModifierAdded replaces
        // the trident's own damage entry rather than adding a second one.
        return TridentItem.createAttributes()
                .withModifierAdded(
                        Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(
                                BASE_ATTACK_DAMAGE_ID,
                                DAMAGE - 1.0D,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND);
    }

    @Override
    public void appendHoverText(ItemStack stack,
                                TooltipContext context,
                                List<Component> tooltip,
                                TooltipFlag flag) {
        // Order of the tooltip: vanilla lines, then stored energy, then cell details, then the
        // current field mode last.
        super.appendHoverText(stack, context, tooltip, flag);
        appendEnergyHoverText(stack, tooltip);
        appendConditionalCellInformationToTooltip(stack, tooltip);
        tooltip.add(Component.translatable(isAttracting(stack)
                ? "item.data_energistics.data_trident.attract"
                : "item.data_energistics.data_trident.repel"));
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return getConditionalCellTooltipImage(stack);
    }

    public static boolean isAttracting(ItemStack stack) {
        // A stack that never had the component set counts as repelling.
        return stack.getOrDefault(DEDataComponents.TRIDENT_ATTRACTION.get(), Boolean.FALSE);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Sneak-use only toggles the mode and never starts a throw charge. The flag is written on
        // the server only, and the message is read after the write so it names the new mode.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide) {
                stack.set(DEDataComponents.TRIDENT_ATTRACTION.get(), !isAttracting(stack));
                player.displayClientMessage(Component.translatable(isAttracting(stack)
                        ? "item.data_energistics.data_trident.attract"
                        : "item.data_energistics.data_trident.repel"), true);
            }
            // Succeeds on both sides so the client plays the arm swing while only the server
            // changes the stack.
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        // Failing here stops the charge from starting at all when energy is short.
        if (!hasSufficientEnergy(stack)) {
            return InteractionResultHolder.fail(stack);
        }
        return super.use(level, player, hand);
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingUseDuration) {
        // Energy is checked again on release because it can drop while the player charges, and
        // returning early here means no throw happens.
        if (!hasSufficientEnergy(stack)) {
            return;
        }
        // Example: with a use duration of 72000 and 71990 ticks remaining, 10 ticks were used.
        // That meets the 10-tick threshold vanilla tridents use for a throw, so short taps cost no
        // energy.
        int usedTicks = getUseDuration(stack, entity) - remainingUseDuration;
        if (!level.isClientSide && usedTicks >= 10) {
            consumeActionEnergy(stack);
        }
        super.releaseUsing(stack, level, entity, remainingUseDuration);
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // With too little energy the hit is not counted and nothing is spent.
        if (!hasSufficientEnergy(stack)) {
            return false;
        }
        // Energy is spent only on the server so the client does not drain a copy of the stack.
        if (!attacker.level().isClientSide) {
            consumeActionEnergy(stack);
        }
        return true;
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        // The same energy rule as hurtEnemy, applied to each mined block.
        if (!hasSufficientEnergy(stack)) {
            return false;
        }
        if (!level.isClientSide) {
            consumeActionEnergy(stack);
        }
        return true;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The item bar shows stored energy instead of durability. The width and color below come
        // from the same energy defaults.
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

    @Override
    public void shoot(Projectile projectile, double x, double y, double z, float velocity, float inaccuracy) {
        // Only the velocity is scaled. Inaccuracy passes through unchanged.
        super.shoot(projectile, x, y, z, velocity * FLIGHT_SPEED_MULTIPLIER, inaccuracy);
    }
}
