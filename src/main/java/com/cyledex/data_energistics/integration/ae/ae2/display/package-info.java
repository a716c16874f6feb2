@NullMarked
package com.cyledex.data_energistics.integration.ae.ae2.display;

import org.jspecify.annotations.NullMarked;
