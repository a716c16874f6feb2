/*
 * Turns a kill made by a fake-player data extractor using a Goety sword into soul output. The
 * amount is the target's soul value times the attacker's soul multiplier for the damage source,
 * raised by half for dark weapons on physical hits. It is then floored, clamped, scaled by the
 * configured multiplier with saturation, and passed through Goety's soul-gain event before being
 * appended to the kill event's output.
 */
package com.cyledex.data_energistics.integration.magic.goety.digitalsupply;

import com.Polarice3.Goety.common.events.spell.GoetyEventFactory;
import com.Polarice3.Goety.common.items.ModTiers;
import com.Polarice3.Goety.common.items.equipment.FangedDaggerItem;
import com.Polarice3.Goety.config.MainConfig;
import com.Polarice3.Goety.utils.ModDamageSource;
import com.Polarice3.Goety.utils.SEHelper;
import com.cyledex.data_energistics.api.production.DataExtractorKillEvent;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.neoforged.neoforge.common.util.FakePlayer;

public final class GoetyDataExtractorEvents {
    /**
     * The cap keeps the amount within int range, because the soul-gain event takes an int.
     */
    private static final long MAX_SOUL_OUTPUT = Integer.MAX_VALUE;

    private GoetyDataExtractorEvents() {
    }

    public static void onDataExtractorKill(DataExtractorKillEvent event) {
        var attacker = event.attacker();
        var weapon = event.weapon();
        // Only fake players holding a non-empty, sword-tagged item from the goety namespace
        // produce souls.
        if (!(attacker instanceof FakePlayer fakePlayer)
                || weapon.isEmpty()
                || !weapon.is(ItemTags.SWORDS)
                || !dataEnergistics$isGoetyItem(weapon)) {
            return;
        }

        float multiplier = (float) Math.max(0, SEHelper.getSoulGiven(event.target()))
                * Math.max(0, SEHelper.SoulMultiply(fakePlayer, event.damageSource()));
        if (dataEnergistics$isDarkWeapon(weapon, event.damageSource())) {
            multiplier *= 1.5F;
        }
        // For example, 3 souls × 1.2 × 1.5 gives 5.4, which floors to 5. Negative or huge products
        // are clamped to the 0 to MAX range.
        long souls = Math.clamp((long) Math.floor(multiplier), 0, MAX_SOUL_OUTPUT);
        // Configured multipliers below 1 are treated as 1, so the config can never reduce the
        // yield.
        souls = dataEnergistics$saturatedMultiply(souls, Math.max(1, MainConfig.SoulTakenMultiplier.get()));
        if (souls <= 0) {
            return;
        }

        // The int cast cannot overflow, because saturatedMultiply caps at Integer.MAX_VALUE.
        // Negative results from the event are raised to 0.
        int adjusted = Math.max(0, GoetyEventFactory.onSoulEnergyGain(fakePlayer, (int) souls));
        if (adjusted > 0) {
            event.appendOutput(GoetySoulKey.INSTANCE, adjusted);
        }
    }

    private static boolean dataEnergistics$isGoetyItem(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id.getNamespace().equals("goety");
    }

    private static boolean dataEnergistics$isDarkWeapon(ItemStack stack, DamageSource source) {
        if (!ModDamageSource.physicalAttacks(source)) {
            return false;
        }
        var item = stack.getItem();
        return item instanceof FangedDaggerItem
                || item instanceof TieredItem tiered && tiered.getTier() == ModTiers.DARK;
    }

    /**
     * Saturates at Integer.MAX_VALUE instead of overflowing. For example, 2^30 × 4 exceeds MAX/4,
     * so it returns MAX.
     */
    private static long dataEnergistics$saturatedMultiply(long left, long right) {
        if (left <= 0 || right <= 0) {
            return 0;
        }
        return left > Integer.MAX_VALUE / right ? Integer.MAX_VALUE : left * right;
    }
}
