@NullMarked
package com.cyledex.data_energistics.common.entity.projectile;

import org.jspecify.annotations.NullMarked;
