/**
 * Types in the client model package are non-null unless marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.client.model;

import org.jspecify.annotations.NullMarked;
