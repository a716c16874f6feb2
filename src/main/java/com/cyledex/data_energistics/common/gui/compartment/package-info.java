@NullMarked
package com.cyledex.data_energistics.common.gui.compartment;

import org.jspecify.annotations.NullMarked;
