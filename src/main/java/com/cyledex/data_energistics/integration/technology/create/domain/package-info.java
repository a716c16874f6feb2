/**
 * Types in this package are non-null unless marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.integration.technology.create.domain;

import org.jspecify.annotations.NullMarked;
