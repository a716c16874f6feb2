/**
 * Makes types in this package non-null by default through JSpecify's NullMarked.
 */
@NullMarked
package com.cyledex.data_energistics.common.blockentity.patternprovider;

import org.jspecify.annotations.NullMarked;
