@NullMarked
package com.cyledex.data_energistics.common.plane.annihilation;

import org.jspecify.annotations.NullMarked;
