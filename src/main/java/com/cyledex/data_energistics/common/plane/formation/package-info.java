@NullMarked
package com.cyledex.data_energistics.common.plane.formation;

import org.jspecify.annotations.NullMarked;
