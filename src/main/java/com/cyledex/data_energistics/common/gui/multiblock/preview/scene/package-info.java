@NullMarked
package com.cyledex.data_energistics.common.gui.multiblock.preview.scene;

import org.jspecify.annotations.NullMarked;
