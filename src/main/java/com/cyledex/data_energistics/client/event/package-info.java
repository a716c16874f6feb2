/**
 * Types in the client event package are non-null unless marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.client.event;

import org.jspecify.annotations.NullMarked;
