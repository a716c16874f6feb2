/**
 * Types in this package are non-null unless marked otherwise.
 */
@NullMarked
package com.cyledex.data_energistics.client.render.domain;

import org.jspecify.annotations.NullMarked;
