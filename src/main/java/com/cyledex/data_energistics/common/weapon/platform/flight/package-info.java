@NullMarked
package com.cyledex.data_energistics.common.weapon.platform.flight;

import org.jspecify.annotations.NullMarked;
