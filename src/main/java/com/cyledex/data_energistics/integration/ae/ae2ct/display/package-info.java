@NullMarked
package com.cyledex.data_energistics.integration.ae.ae2ct.display;

import org.jspecify.annotations.NullMarked;
