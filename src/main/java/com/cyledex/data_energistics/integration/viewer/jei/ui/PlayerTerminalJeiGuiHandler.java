/*
 * Tells JEI which parts of a container screen the terminal overlay covers, as extra GUI areas
 * taken from TerminalOverlayClient.exclusionAreas, so that JEI keeps its own widgets out of those
 * rectangles.
 */
package com.cyledex.data_energistics.integration.viewer.jei.ui;

import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;

import it.unimi.dsi.fastutil.objects.ObjectList;

import mezz.jei.api.gui.handlers.IGuiContainerHandler;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class PlayerTerminalJeiGuiHandler<T extends AbstractContainerScreen<?>>
    implements IGuiContainerHandler<T> {
  @Override
  public ObjectList<Rect2i> getGuiExtraAreas(T screen) {
    return TerminalOverlayClient.exclusionAreas(screen);
  }
}
