@NullMarked
package com.cyledex.data_energistics.api.registry.reusable;

import org.jspecify.annotations.NullMarked;
