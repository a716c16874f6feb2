/**
 * Makes types in this style package non-null by default under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.api.gui.style;

import org.jspecify.annotations.NullMarked;
