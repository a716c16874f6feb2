@NullMarked
package com.cyledex.data_energistics.common.recipe.chargepress;

import org.jspecify.annotations.NullMarked;
