/**
 * Types here are non-null unless marked with the Nullable annotation.
 */
@NullMarked
package com.cyledex.data_energistics.integration.magic.forbiddenarcanus.digitalsupply;

import org.jspecify.annotations.NullMarked;
