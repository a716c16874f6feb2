@NullMarked
package com.cyledex.data_energistics.api.recipe.lookup;

import org.jspecify.annotations.NullMarked;
