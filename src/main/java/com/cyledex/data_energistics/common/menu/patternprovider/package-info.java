@NullMarked
package com.cyledex.data_energistics.common.menu.patternprovider;

import org.jspecify.annotations.NullMarked;
