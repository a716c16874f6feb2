/**
 * Makes types in this package non-null by default under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.mixin.ae.extendedaeplus;

import org.jspecify.annotations.NullMarked;
