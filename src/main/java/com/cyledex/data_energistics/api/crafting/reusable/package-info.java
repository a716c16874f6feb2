/**
 * Makes types in the reusable package non-null unless marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.api.crafting.reusable;

import org.jspecify.annotations.NullMarked;
