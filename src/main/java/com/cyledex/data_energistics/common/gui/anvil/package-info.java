@NullMarked
package com.cyledex.data_energistics.common.gui.anvil;

import org.jspecify.annotations.NullMarked;
