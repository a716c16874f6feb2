/*
 * Carries one data-extractor kill (extractor, level, victim, attacking player, weapon, damage
 * source) to listeners, which may add extra output. appendOutput feeds a private accumulator until
 * buildAdditionalOutput is called, after which any further append throws. The weapon stack is
 * copied on the way in and on each read, so listeners cannot change the stored stack.
 */
package com.cyledex.data_energistics.api.production;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.blockentity.machine.DataExtractorBlockEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class DataExtractorKillEvent extends Event {
    private final DataExtractorBlockEntity extractor;
    private final ServerLevel level;
    private final LivingEntity target;
    private final Player attacker;
    private final ItemStack weapon;
    private final DamageSource damageSource;
    private final DataProductionOutput.Accumulator additionalOutput = DataProductionOutput.accumulator();
    /**
     * Set by buildAdditionalOutput; once true, it is never reset, so appendOutput rejects every
     * later entry.
     */
    private boolean outputBuilt;

    public DataExtractorKillEvent(DataExtractorBlockEntity extractor, ServerLevel level,
                                  LivingEntity target, Player attacker, ItemStack weapon, DamageSource damageSource) {
        this.extractor = extractor;
        this.level = level;
        this.target = target;
        this.attacker = attacker;
        this.weapon = weapon.copy();
        this.damageSource = damageSource;
    }

    public DataExtractorBlockEntity extractor() {
        return extractor;
    }

    public ServerLevel level() {
        return level;
    }

    public LivingEntity target() {
        return target;
    }

    public Player attacker() {
        return attacker;
    }

    public ItemStack weapon() {
        return weapon.copy();
    }

    public DamageSource damageSource() {
        return damageSource;
    }

    /**
     * The key must be non-null and the amount positive, or the accumulator throws; a key added
     * twice is summed, and a sum that overflows throws ArithmeticException.
     */
    public void appendOutput(AEKey key, long amount) {
        if (outputBuilt) {
            throw new IllegalStateException("Data extractor kill output is already finalized");
        }
        additionalOutput.add(key, amount);
    }

    /**
     * May be called more than once; each call builds from the same accumulated entries.
     */
    public DataProductionOutput buildAdditionalOutput() {
        outputBuilt = true;
        return additionalOutput.build();
    }
}
