/**
 * Marks every type in this package as non-null by default through JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.integration.ae.ae2.patternprovider.adaptive.reusable;

import org.jspecify.annotations.NullMarked;
