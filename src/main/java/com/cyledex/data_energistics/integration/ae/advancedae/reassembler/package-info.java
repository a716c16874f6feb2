/**
 * JSpecify treats this package's types as non-null unless they are annotated Nullable.
 */
@NullMarked
package com.cyledex.data_energistics.integration.ae.advancedae.reassembler;

import org.jspecify.annotations.NullMarked;
