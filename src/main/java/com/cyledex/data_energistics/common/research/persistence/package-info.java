@NullMarked
package com.cyledex.data_energistics.common.research.persistence;

import org.jspecify.annotations.NullMarked;
