@NullMarked
package com.cyledex.data_energistics.common.research.progression;

import org.jspecify.annotations.NullMarked;
