/*
 * Adapts one LargeMachineKind to the slotted machine driver: the kind supplies the adapter's id,
 * the single recipe type and the workstation block it matches, and the number of crafts run at
 * once, while SlottedMachineAdapter does the work on the slots.
 */
package com.cyledex.data_energistics.integration.technology.mekanismmore.packaged;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.crafting.packaged.execution.SlottedMachineAdapter;

import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/**
 * Drives one kind of Mekanism More Machines large machine through its item slots, up to the kind's parallel crafts
 * at once.
 */
public final class LargeMachineAdapter extends SlottedMachineAdapter {
    private final LargeMachineKind kind;

    public LargeMachineAdapter(LargeMachineKind kind) {
        this.kind = kind;
    }

    @Override
    public ResourceLocation id() {
        // The root locale keeps the lowercasing independent of the system language, so CRUSHER
        // always gives the path mekmm/crusher.
        return Data_Energistics.id("mekmm/" + kind.name().toLowerCase(Locale.ROOT));
    }

    @Override
    public ObjectSet<ResourceLocation> recipeTypes() {
        return ObjectSet.of(kind.recipeType());
    }

    @Override
    public ObjectSet<ResourceLocation> workstationItemIds() {
        return ObjectSet.of(kind.block());
    }

    @Override
    protected long parallelCrafts() {
        return kind.parallel();
    }
}
