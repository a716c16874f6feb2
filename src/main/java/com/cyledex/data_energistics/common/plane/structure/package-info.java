@NullMarked
package com.cyledex.data_energistics.common.plane.structure;

import org.jspecify.annotations.NullMarked;
