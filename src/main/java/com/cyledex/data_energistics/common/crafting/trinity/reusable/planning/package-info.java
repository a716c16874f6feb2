/**
 * Makes JSpecify treat every type in the reusable planning package as non-null by default.
 */
@NullMarked
package com.cyledex.data_energistics.common.crafting.trinity.reusable.planning;

import org.jspecify.annotations.NullMarked;
