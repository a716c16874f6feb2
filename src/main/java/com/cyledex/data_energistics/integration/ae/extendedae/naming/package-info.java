@NullMarked
package com.cyledex.data_energistics.integration.ae.extendedae.naming;

import org.jspecify.annotations.NullMarked;
