@NullMarked
package com.cyledex.data_energistics.common.recipe.crafting;

import org.jspecify.annotations.NullMarked;
