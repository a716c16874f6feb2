/**
 * JSpecify treats unannotated types in this package as non-null.
 */
@NullMarked
package com.cyledex.data_energistics.integration.ae.extendedae.catalog;

import org.jspecify.annotations.NullMarked;
