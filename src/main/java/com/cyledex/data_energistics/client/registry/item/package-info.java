/**
 * Under JSpecify, types in this package are non-null unless annotated nullable.
 */
@NullMarked
package com.cyledex.data_energistics.client.registry.item;

import org.jspecify.annotations.NullMarked;
