@NullMarked
package com.cyledex.data_energistics.common.weapon.platform.ui;

import org.jspecify.annotations.NullMarked;
