@NullMarked
package com.cyledex.data_energistics.api.recipe.timeshift;

import org.jspecify.annotations.NullMarked;
