@NullMarked
package com.cyledex.data_energistics.mixin.viewer.emi.ae2;

import org.jspecify.annotations.NullMarked;
