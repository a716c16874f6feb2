/**
 * Types in the recipe registry package are non-null unless marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.api.registry.recipe;

import org.jspecify.annotations.NullMarked;
