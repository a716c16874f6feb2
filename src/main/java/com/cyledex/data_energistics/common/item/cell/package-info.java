@NullMarked
package com.cyledex.data_energistics.common.item.cell;

import org.jspecify.annotations.NullMarked;
