/**
 * Every type in this package is non-null unless it is marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.integration.map.ftbchunks.client;

import org.jspecify.annotations.NullMarked;
