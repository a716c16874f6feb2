/**
 * Makes JSpecify non-null the default for types in this rendering package.
 */
@NullMarked
package com.cyledex.data_energistics.client.render.research;

import org.jspecify.annotations.NullMarked;
