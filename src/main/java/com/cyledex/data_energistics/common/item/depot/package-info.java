@NullMarked
package com.cyledex.data_energistics.common.item.depot;

import org.jspecify.annotations.NullMarked;
