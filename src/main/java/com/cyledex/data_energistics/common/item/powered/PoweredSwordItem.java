/*
 * Routes every power read and write of these swords through the orbit charge when
 * LightSaberOrbitEnergy.find returns one, and otherwise through the stack component inherited from
 * PoweredEnergyItem. Hits, throws, tooltips and bars therefore all see the same figure. use picks
 * the behaviour by item: the sanctifier starts a held charge that SanctifierCombat handles through
 * onUseTick and releaseUsing. The light saber either toggles its orbit when sneaking or draws a
 * throw, which releaseUsing fires after THROW_MIN_TICKS. Energy is spent only on the server.
 */
package com.cyledex.data_energistics.common.item.powered;

import appeng.api.config.Actionable;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.entity.projectile.OrbitingLightSaberEntity;
import com.cyledex.data_energistics.common.entity.projectile.ThrownLightSaberEntity;
import com.cyledex.data_energistics.common.entity.projectile.cannon.CannonShot;
import com.cyledex.data_energistics.common.item.powered.lightsaber.LightSaberOrbitEnergy;
import com.cyledex.data_energistics.common.item.powered.sanctifier.SanctifierCombat;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

/**
 * An AE-powered sword (the light saber and the sanctifier). Each hit costs energy; an empty blade
 * does no hit effects. While the saber's orbit runs, its energy is the orbit's charge: reading,
 * spending and charging act on the charge, which is written back to the stack when the orbit ends.
 */
public class PoweredSwordItem extends SwordItem implements PoweredEnergyItem {
    /**
     * AE cost of one hit or one throw. It is also the least energy a hit needs to count and a
     * throw needs to start.
     */
    public static final double HIT_ENERGY = 400.0D;
    /** The sanctifier's charge is held as long as the use is; an hour of ticks. */
    private static final int SANCTIFIER_USE_DURATION = 72_000;
    /** The light saber's throw is drawn as the trident's is: up to 72,000 ticks, thrown when held 10 or more. */
    private static final int THROW_USE_DURATION = 72_000;
    private static final int THROW_MIN_TICKS = 10;
    /**
     * One capacity for every stack of this item, given to the constructor.
     */
    private final double capacity;

    public PoweredSwordItem(Tier tier, int attackDamage, float attackSpeed, double capacity, Properties properties) {
        // Stack size is forced to 1, and the attack modifiers come from SwordItem's
        // createAttributes with the given damage and speed, whatever the passed properties set.
        super(tier, properties
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .attributes(createAttributes(tier, attackDamage, attackSpeed)));
        this.capacity = capacity;
    }

    @Override
    public double getAEMaxPower(ItemStack stack) {
        return capacity;
    }

    @Override
    public double getAECurrentPower(ItemStack stack) {
        var charge = LightSaberOrbitEnergy.find(stack);
        // While a charge exists, the stack component is not read at all.
        return charge != null ? charge.energy() : PoweredEnergyItem.super.getAECurrentPower(stack);
    }

    @Override
    public double extractAEPower(ItemStack stack, double amount, Actionable mode) {
        var charge = LightSaberOrbitEnergy.find(stack);
        if (charge == null) {
            return PoweredEnergyItem.super.extractAEPower(stack, amount, mode);
        }
        // Same clamp as the default extract, applied to the charge: at most what it holds, never
        // negative.
        double extracted = Math.max(0.0D, Math.min(amount, charge.energy()));
        if (mode == Actionable.MODULATE && extracted > 0.0D) {
            charge.setEnergy(charge.energy() - extracted);
        }
        return extracted;
    }

    @Override
    public double injectAEPower(ItemStack stack, double amount, Actionable mode) {
        var charge = LightSaberOrbitEnergy.find(stack);
        if (charge == null) {
            return PoweredEnergyItem.super.injectAEPower(stack, amount, mode);
        }
        // Room is measured against this item's capacity and the charge. For example, capacity 1000
        // with 950 in the charge accepts 50 of 300 and returns 250.
        double accepted = Math.max(0.0D, Math.min(amount, capacity - charge.energy()));
        if (mode == Actionable.MODULATE && accepted > 0.0D) {
            charge.setEnergy(charge.energy() + accepted);
        }
        return amount - accepted;
    }

    /**
     * Sneak-use of the light saber starts its blade orbit, or ends the running one. A new orbit
     * needs stored energy and the end of the cooldown the last orbit left. A plain use draws a throw,
     * which needs the energy of a hit.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The sanctifier is dispatched first, so none of the saber's checks below apply to it.
        if (stack.is(DEItems.DATA_SANCTIFIER.get())) {
            return useSanctifier(level, player, hand, stack);
        }
        if (!stack.is(DEItems.DATA_LIGHT_SABER.get())) {
            // Any other item built on this class keeps SwordItem's plain use.
            return super.use(level, player, hand);
        }
        if (!player.isShiftKeyDown()) {
            // Checked on both sides, so a blade below one hit's energy never starts the draw.
            if (getAECurrentPower(stack) < HIT_ENERGY) {
                return InteractionResultHolder.fail(stack);
            }
            player.startUsingItem(hand);
            return InteractionResultHolder.consume(stack);
        }
        // The orbit is toggled only on the server. The client falls through to a success result so
        // the use still registers there.
        if (player instanceof ServerPlayer caster) {
            // An orbit counts as running if this stack carries a charge or the caster owns one
            // elsewhere. A running orbit skips the energy and cooldown checks, so it can always be
            // ended.
            boolean running = LightSaberOrbitEnergy.find(stack) != null
                    || LightSaberOrbitEnergy.get(caster.server).findOwner(caster.getUUID()) != null;
            // The cooldown end is an overworld game time. A stack without the component reads 0,
            // so it is never cooling down.
            long now = caster.server.overworld().getGameTime();
            if (!running && (getAECurrentPower(stack) <= 0.0D
                    || now < stack.getOrDefault(DEDataComponents.LIGHT_SABER_COOLDOWN_END.get(), 0L))) {
                return InteractionResultHolder.fail(stack);
            }
            OrbitingLightSaberEntity.toggle(caster, stack);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /**
     * Using the sanctifier throws its secondary blade and charges it while the use is held; on the
     * server a blade that cannot be thrown fails the use.
     */
    private InteractionResultHolder<ItemStack> useSanctifier(Level level, Player player, InteractionHand hand, ItemStack stack) {
        // Only the server asks SanctifierCombat. On the client the use always starts.
        if (player instanceof ServerPlayer caster && !SanctifierCombat.startCharge(caster, stack)) {
            return InteractionResultHolder.fail(stack);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Any other item gets a zero duration and so no held use.
        return stack.is(DEItems.DATA_SANCTIFIER.get()) ? SANCTIFIER_USE_DURATION
                : stack.is(DEItems.DATA_LIGHT_SABER.get()) ? THROW_USE_DURATION : 0;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        if (entity instanceof ServerPlayer player && stack.is(DEItems.DATA_SANCTIFIER.get())) {
            SanctifierCombat.chargeTick(player, stack);
        }
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (entity instanceof ServerPlayer player && stack.is(DEItems.DATA_SANCTIFIER.get())) {
            // Ticks held is duration minus timeLeft, e.g. 72,000 − 71,985 = 15 ticks. For the
            // saber, 10 or more throws and 9 releases without effect.
            SanctifierCombat.release(player, stack, getUseDuration(stack, entity) - timeLeft);
        } else if (entity instanceof ServerPlayer player && stack.is(DEItems.DATA_LIGHT_SABER.get())
                && getUseDuration(stack, entity) - timeLeft >= THROW_MIN_TICKS) {
            throwSaber(player, stack);
        }
    }

    /**
     * Throws the light saber from the hand holding it, as the trident leaves the hand, for the energy of a hit
     * (energy drained while drawing throws nothing). It strikes for the panel damage, as the thrown trident strikes
     * for its full damage.
     */
    private void throwSaber(ServerPlayer player, ItemStack stack) {
        // Checked again because hits or the orbit may have spent energy during the draw.
        if (getAECurrentPower(stack) < HIT_ENERGY) {
            return;
        }
        extractAEPower(stack, HIT_ENERGY, Actionable.MODULATE);
        // Compared by identity, so the hand holding this very stack object is chosen. If the main
        // hand holds some other stack, the off hand is taken.
        var hand = player.getItemInHand(InteractionHand.MAIN_HAND) == stack ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        // The shot's damage is the panel damage read from the stack's modifiers, not from the
        // attacker's attributes.
        var shot = new CannonShot((float) getPanelAttackDamage(stack), ThrownLightSaberEntity.SPEED, ThrownLightSaberEntity.RANGE);
        player.level().addFreshEntity(new ThrownLightSaberEntity(player, hand, stack, shot));
        // The hand is emptied after the entity takes the stack, so the blade is not left in the
        // hand as well.
        player.setItemInHand(hand, ItemStack.EMPTY);
    }

    /**
     * Looks the orbit charge up every tick, so an ended orbit's energy and cooldown reach the stack
     * even when nothing else reads it.
     */
    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        if (!level.isClientSide) {
            LightSaberOrbitEnergy.find(stack);
        }
    }

    /**
     * The attack damage the item's tooltip panel shows: the player's base of 1 plus the stack's
     * flat main-hand attack damage modifiers, e.g. 1 + 9 = 10.
     */
    public static double getPanelAttackDamage(ItemStack stack) {
        // Starts at 1 for the player's base attack damage.
        double damage = 1.0D;
        for (var entry : stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers()) {
            // Only flat additions count, and only for the main hand, either hand or any slot.
            // Multiplier modifiers and off-hand-only ones are skipped.
            if (entry.attribute().equals(Attributes.ATTACK_DAMAGE)
                    && entry.modifier().operation() == AttributeModifier.Operation.ADD_VALUE
                    && (entry.slot() == EquipmentSlotGroup.MAINHAND || entry.slot() == EquipmentSlotGroup.HAND
                    || entry.slot() == EquipmentSlotGroup.ANY)) {
                damage += entry.modifier().amount();
            }
        }
        return damage;
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Without a hit's energy the hit reports false and no energy moves.
        if (getAECurrentPower(stack) < HIT_ENERGY) {
            return false;
        }
        // Energy leaves only on the server. The client still answers true from the same check, so
        // both sides agree on the hit.
        if (!attacker.level().isClientSide) {
            extractAEPower(stack, HIT_ENERGY, Actionable.MODULATE);
        }
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // The energy line follows the vanilla sword lines.
        appendEnergyHoverText(stack, tooltip);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The durability bar is replaced by the energy bar, so the sword shows its charge rather
        // than wear.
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
