/**
 * Makes JSpecify treat unannotated types in the sanctum menu package as non-null by default.
 */
@NullMarked
package com.cyledex.data_energistics.common.menu.sanctum;

import org.jspecify.annotations.NullMarked;
