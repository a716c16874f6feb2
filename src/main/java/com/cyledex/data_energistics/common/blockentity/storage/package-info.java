@NullMarked
package com.cyledex.data_energistics.common.blockentity.storage;

import org.jspecify.annotations.NullMarked;
