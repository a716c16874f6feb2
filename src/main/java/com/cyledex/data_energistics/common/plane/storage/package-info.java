@NullMarked
package com.cyledex.data_energistics.common.plane.storage;

import org.jspecify.annotations.NullMarked;
