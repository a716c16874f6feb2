@NullMarked
package com.cyledex.data_energistics.common.weapon.platform.model;

import org.jspecify.annotations.NullMarked;
