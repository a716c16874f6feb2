@NullMarked
package com.cyledex.data_energistics.common.combat.erasure.lifecycle;

import org.jspecify.annotations.NullMarked;
