@NullMarked
package com.cyledex.data_energistics.common.combat.erasure;

import org.jspecify.annotations.NullMarked;
