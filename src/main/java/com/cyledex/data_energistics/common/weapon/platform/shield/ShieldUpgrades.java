/*
 * Derives shield numbers from the research completed on a chip. Four upgrade lines each map their
 * highest completed level to an index into a fixed table: capacity, recovery per recharge, energy
 * per charge point and overload length.
 */
package com.cyledex.data_energistics.common.weapon.platform.shield;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record ShieldUpgrades(int capacity, int recovery, int energyPerPoint, int overloadTicks) {
    /**
     * Ids run from biochip/specialized/weapon_platform/shield_capacity_1 to _5, built by line.
     */
    public static final ObjectList<ResourceLocation> CAPACITY = line("shield_capacity", 5);
    public static final ObjectList<ResourceLocation> RECOVERY = line("shield_recovery", 3);
    public static final ObjectList<ResourceLocation> EFFICIENCY = line("shield_efficiency", 3);
    public static final ObjectList<ResourceLocation> RESISTANCE = line("shield_resistance", 3);
    public static final ObjectList<ObjectList<ResourceLocation>> LINES = ObjectList.of(CAPACITY, RECOVERY, EFFICIENCY, RESISTANCE);
    /**
     * BASE equals index 0 of every table in of.
     */
    public static final ShieldUpgrades BASE = new ShieldUpgrades(2_000, 20, 100, 1200);
    public static final Codec<ShieldUpgrades> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.intRange(2_000, 100_000).fieldOf("capacity").forGetter(ShieldUpgrades::capacity),
            Codec.intRange(20, 1000).fieldOf("recovery").forGetter(ShieldUpgrades::recovery),
            Codec.intRange(25, 100).fieldOf("energy").forGetter(ShieldUpgrades::energyPerPoint),
            Codec.intRange(0, 1200).fieldOf("overload").forGetter(ShieldUpgrades::overloadTicks)
    ).apply(instance, ShieldUpgrades::new));

    /**
     * Each table has one more entry than its line has levels; for example shield_capacity_3 as the
     * highest completed capacity id picks index 3, 25000. Efficiency lowers energy per point from
     * 100 to 25, and full resistance gives overload 0, which makes resist always succeed.
     */
    public static ShieldUpgrades of(ItemStack chip) {
        var completed = ItemResearchUpgrades.of(chip).ids();
        return new ShieldUpgrades(
                new int[]{2_000, 5_000, 10_000, 25_000, 50_000, 100_000}[level(CAPACITY, completed)],
                new int[]{20, 100, 500, 1000}[level(RECOVERY, completed)],
                new int[]{100, 75, 50, 25}[level(EFFICIENCY, completed)],
                new int[]{1200, 600, 200, 0}[level(RESISTANCE, completed)]
        );
    }

    /**
     * Searching from the top means a completed higher level counts even when lower ones are
     * missing; with none completed it returns 0.
     */
    private static int level(ObjectList<ResourceLocation> line, ObjectList<ResourceLocation> completed) {
        for (var i = line.size() - 1; i >= 0; i--)
            if (completed.contains(line.get(i)))
                return i + 1;
        return 0;
    }

    private static ObjectList<ResourceLocation> line(String name, int levels) {
        var out = new ObjectArrayList<ResourceLocation>(levels);
        for (var level = 1; level <= levels; level++)
            out.add(Data_Energistics.id("biochip/specialized/weapon_platform/" + name + "_" + level));
        return new ObjectImmutableList<>(out);
    }

}
