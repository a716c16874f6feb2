/**
 * Makes JSpecify treat every type in the reusable session package as non-null by default.
 */
@NullMarked
package com.cyledex.data_energistics.common.crafting.trinity.reusable.session;

import org.jspecify.annotations.NullMarked;
