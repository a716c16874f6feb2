@NullMarked
package com.cyledex.data_energistics.common.weapon.platform.combat;

import org.jspecify.annotations.NullMarked;
