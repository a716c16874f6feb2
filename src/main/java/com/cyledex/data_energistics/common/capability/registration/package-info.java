@NullMarked
package com.cyledex.data_energistics.common.capability.registration;

import org.jspecify.annotations.NullMarked;
