@NullMarked
package com.cyledex.data_energistics.common.plane.model;

import org.jspecify.annotations.NullMarked;
