@NullMarked
package com.cyledex.data_energistics.integration.entrypoint.client;

import org.jspecify.annotations.NullMarked;
