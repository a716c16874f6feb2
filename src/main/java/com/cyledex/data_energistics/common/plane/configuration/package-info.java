@NullMarked
package com.cyledex.data_energistics.common.plane.configuration;

import org.jspecify.annotations.NullMarked;
