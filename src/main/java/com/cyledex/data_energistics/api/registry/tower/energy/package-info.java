@NullMarked
package com.cyledex.data_energistics.api.registry.tower.energy;

import org.jspecify.annotations.NullMarked;
