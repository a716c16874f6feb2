@NullMarked
package com.cyledex.data_energistics.api.research;

import org.jspecify.annotations.NullMarked;
