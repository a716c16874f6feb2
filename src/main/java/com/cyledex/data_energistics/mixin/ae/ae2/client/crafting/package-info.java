/**
 * Unannotated types in this package are treated as non-null.
 */
@NullMarked
package com.cyledex.data_energistics.mixin.ae.ae2.client.crafting;

import org.jspecify.annotations.NullMarked;
