/**
 * Treats types in this package as non-null unless marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.api.recipe;

import org.jspecify.annotations.NullMarked;
