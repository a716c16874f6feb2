// Stand-in for Minecraft's CombatTracker: the recent hits a living entity took, naming its death.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {
    private final LivingEntity mob;
    private final List<DamageSource> entries = new ArrayList<>();

    public CombatTracker(LivingEntity mob) {
        this.mob = mob;
    }

    public void recordDamage(DamageSource source, float damage) {
        // The amount is dropped here, while Minecraft keeps it with each entry.
        entries.add(source);
    }

    /** "death.attack.<message id>", with the killer's name when the last hit had one. */
    public Component getDeathMessage() {
        if (entries.isEmpty()) {
            return Component.translatable("death.attack.generic", mob.getDisplayName());
        }
        DamageSource last = entries.get(entries.size() - 1);
        String key = "death.attack." + last.type().msgId();
        return last.getEntity() == null
                ? Component.translatable(key, mob.getDisplayName())
                : Component.translatable(key + ".player", mob.getDisplayName(), last.getEntity().getDisplayName());
    }

    /** Forgets the hits once the fight is over; the stand-in ends it at once. */
    public void recheckStatus() {
        entries.clear();
    }
}
