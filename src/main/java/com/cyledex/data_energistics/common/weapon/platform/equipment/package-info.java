@NullMarked
package com.cyledex.data_energistics.common.weapon.platform.equipment;

import org.jspecify.annotations.NullMarked;
