@NullMarked
package com.cyledex.data_energistics.common.recipe.condenser;

import org.jspecify.annotations.NullMarked;
