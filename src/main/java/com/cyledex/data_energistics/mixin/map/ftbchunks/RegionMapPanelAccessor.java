/*
 * Mixin accessor that exposes the private largeMap field of FTB Chunks' RegionMapPanel as a
 * LargeMapScreen getter, so the panel can be handled through FtbChunksOrbitalMapBridge.Access.
 * With remap = false, the field name is used as written.
 */
package com.cyledex.data_energistics.mixin.map.ftbchunks;

import com.cyledex.data_energistics.integration.map.ftbchunks.client.FtbChunksOrbitalMapBridge;

import dev.ftb.mods.ftbchunks.client.gui.LargeMapScreen;
import dev.ftb.mods.ftbchunks.client.gui.RegionMapPanel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/// Accessor for RegionMapPanel.largeMap field.
@Mixin(value = RegionMapPanel.class, remap = false)
public interface RegionMapPanelAccessor extends FtbChunksOrbitalMapBridge.Access {
    @Accessor("largeMap")
    LargeMapScreen dataEnergistics$getLargeMap();
}
