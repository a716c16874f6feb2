@NullMarked
package com.cyledex.data_energistics.client.screen.base;

import org.jspecify.annotations.NullMarked;
