@NullMarked
package com.cyledex.data_energistics.common.weapon.platform.shield;

import org.jspecify.annotations.NullMarked;
