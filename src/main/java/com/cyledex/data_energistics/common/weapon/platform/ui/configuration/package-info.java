@NullMarked
package com.cyledex.data_energistics.common.weapon.platform.ui.configuration;

import org.jspecify.annotations.NullMarked;
