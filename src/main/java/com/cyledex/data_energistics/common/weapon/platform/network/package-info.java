@NullMarked
package com.cyledex.data_energistics.common.weapon.platform.network;

import org.jspecify.annotations.NullMarked;
