@NullMarked
package com.cyledex.data_energistics.common.world.farmland;

import org.jspecify.annotations.NullMarked;
