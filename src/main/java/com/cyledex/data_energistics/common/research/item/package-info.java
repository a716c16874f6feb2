@NullMarked
package com.cyledex.data_energistics.common.research.item;

import org.jspecify.annotations.NullMarked;
