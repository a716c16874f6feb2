@NullMarked
package com.cyledex.data_energistics.common.menu.patternencoding;

import org.jspecify.annotations.NullMarked;
