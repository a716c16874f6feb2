@NullMarked
package com.cyledex.data_energistics.common.blockentity.trinity;

import org.jspecify.annotations.NullMarked;
