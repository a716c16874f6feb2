@NullMarked
package com.cyledex.data_energistics.common.recipe.condition;

import org.jspecify.annotations.NullMarked;
