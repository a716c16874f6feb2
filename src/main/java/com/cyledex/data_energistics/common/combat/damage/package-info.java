@NullMarked
package com.cyledex.data_energistics.common.combat.damage;

import org.jspecify.annotations.NullMarked;
