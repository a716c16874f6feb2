@NullMarked
package com.cyledex.data_energistics.integration.magic.astral;

import org.jspecify.annotations.NullMarked;
