@NullMarked
package com.cyledex.data_energistics.integration.magic.astral.packaged;

import org.jspecify.annotations.NullMarked;
