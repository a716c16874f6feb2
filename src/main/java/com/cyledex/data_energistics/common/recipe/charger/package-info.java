@NullMarked
package com.cyledex.data_energistics.common.recipe.charger;

import org.jspecify.annotations.NullMarked;
