@NullMarked
package com.cyledex.data_energistics.api.recipe.ingredient;

import org.jspecify.annotations.NullMarked;
