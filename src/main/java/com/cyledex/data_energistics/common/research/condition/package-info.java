@NullMarked
package com.cyledex.data_energistics.common.research.condition;

import org.jspecify.annotations.NullMarked;
