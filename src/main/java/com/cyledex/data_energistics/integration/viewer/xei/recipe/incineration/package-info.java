@NullMarked
package com.cyledex.data_energistics.integration.viewer.xei.recipe.incineration;

import org.jspecify.annotations.NullMarked;
