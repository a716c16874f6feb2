/**
 * Makes JSpecify treat this package's types as non-null unless marked Nullable.
 */
@NullMarked
package com.cyledex.data_energistics.api.recipe.containmentsphere;

import org.jspecify.annotations.NullMarked;
