/**
 * Makes types in the matching package non-null unless marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.api.crafting.matching;

import org.jspecify.annotations.NullMarked;
