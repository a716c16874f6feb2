/**
 * Makes non-null the default for this package under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.mixin.map.xaeroworldmap;

import org.jspecify.annotations.NullMarked;
