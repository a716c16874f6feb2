/**
 * Makes unannotated type usages in this input package non-null by default.
 */
@NullMarked
package com.cyledex.data_energistics.common.input;

import org.jspecify.annotations.NullMarked;
