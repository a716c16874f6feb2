@NullMarked
package com.cyledex.data_energistics.api.recipe.reassembler;

import org.jspecify.annotations.NullMarked;
