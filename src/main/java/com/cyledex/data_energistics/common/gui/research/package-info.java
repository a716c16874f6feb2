/**
 * Makes references in this package non-null by default, under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.common.gui.research;

import org.jspecify.annotations.NullMarked;
