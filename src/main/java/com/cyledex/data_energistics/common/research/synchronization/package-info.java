@NullMarked
package com.cyledex.data_energistics.common.research.synchronization;

import org.jspecify.annotations.NullMarked;
