@NullMarked
package com.cyledex.data_energistics.api.registry.adaptive.client;

import org.jspecify.annotations.NullMarked;
