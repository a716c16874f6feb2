@NullMarked
package com.cyledex.data_energistics.client.registry;

import org.jspecify.annotations.NullMarked;
