@NullMarked
package com.cyledex.data_energistics.integration.ae.extendedaeplus.patternencoding;

import org.jspecify.annotations.NullMarked;
