/**
 * Makes JSpecify treat every type in the reusable rules package as non-null by default.
 */
@NullMarked
package com.cyledex.data_energistics.common.crafting.trinity.reusable.rules;

import org.jspecify.annotations.NullMarked;
