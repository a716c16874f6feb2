@NullMarked
package com.cyledex.data_energistics.common.recipe.containmentsphere;

import org.jspecify.annotations.NullMarked;
