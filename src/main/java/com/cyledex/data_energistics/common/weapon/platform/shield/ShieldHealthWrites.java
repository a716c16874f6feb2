/*
 * Mutable per-player shield scratch data; impacts is the list PlatformShield.impact keeps to at
 * most 8 entries.
 */
package com.cyledex.data_energistics.common.weapon.platform.shield;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.world.damagesource.DamageSource;

import org.jspecify.annotations.Nullable;

public final class ShieldHealthWrites {
    public int settled;
    public long rejectedDeathAt = Long.MIN_VALUE;
    /**
     * Long.MIN_VALUE never equals a game time, so no source is read before one is stored.
     */
    public long sourceAt = Long.MIN_VALUE;
    @Nullable
    public DamageSource source;
    public final ObjectList<ShieldImpact> impacts = new ObjectArrayList<>();
}
