/*
 * Builds multiblock compositions for the recipe viewer from a controller id, an optional preview
 * selection and an id prefix. The static methods return a catalog-backed implementation, and the
 * two-argument create delegates to the three-argument one.
 */
package com.cyledex.data_energistics.integration.viewer.xei.multiblock;

import com.cyledex.data_energistics.common.data.DEVerticalMultiBlocks;
import com.cyledex.data_energistics.common.gui.multiblock.preview.StructurePreviewUiFactory;
import com.cyledex.data_energistics.common.multiblock.preview.catalog.MultiblockPreviewCatalog;
import com.cyledex.data_energistics.common.multiblock.preview.model.PreviewSelection;

import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

/** Creates multiblock XEI compositions from a multiblock preview catalog. */
public interface MultiblockXeiUiFactory {
  /**
   * The default wiring uses the mod's registered multiblock previews and the default structure
   * preview factory, with logicalClient set to true.
   */
  static MultiblockXeiUiFactory createDefault() {
    return create(DEVerticalMultiBlocks.MULTIBLOCK_PREVIEWS, StructurePreviewUiFactory.createDefault(), true);
  }

  static MultiblockXeiUiFactory create(
      MultiblockPreviewCatalog catalog, StructurePreviewUiFactory previewFactory,
      boolean logicalClient) {
    return new CatalogBackedMultiblockXeiUiFactory(catalog, previewFactory, logicalClient);
  }

  default MultiblockXeiComposition create(ResourceLocation controllerId, String idPrefix) {
    // Passing a null selection leaves the choice of preview to the implementation.
    return create(controllerId, null, idPrefix);
  }

  MultiblockXeiComposition create(
      ResourceLocation controllerId, @Nullable PreviewSelection selection, String idPrefix);
}
