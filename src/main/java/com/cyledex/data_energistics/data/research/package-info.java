@NullMarked
package com.cyledex.data_energistics.data.research;

import org.jspecify.annotations.NullMarked;
