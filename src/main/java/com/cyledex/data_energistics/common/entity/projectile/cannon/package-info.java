@NullMarked
package com.cyledex.data_energistics.common.entity.projectile.cannon;

import org.jspecify.annotations.NullMarked;
