@NullMarked
package com.cyledex.data_energistics.common.recipe.incineration;

import org.jspecify.annotations.NullMarked;
