/**
 * Makes types in the packaged package non-null unless marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.api.crafting.packaged;

import org.jspecify.annotations.NullMarked;
