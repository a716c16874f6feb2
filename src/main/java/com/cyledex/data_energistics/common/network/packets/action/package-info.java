/**
 * Everything in this package is non-null unless annotated as nullable.
 */
@NullMarked
package com.cyledex.data_energistics.common.network.packets.action;

import org.jspecify.annotations.NullMarked;
