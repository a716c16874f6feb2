@NullMarked
package com.cyledex.data_energistics.common.weapon.platform.domain;

import org.jspecify.annotations.NullMarked;
