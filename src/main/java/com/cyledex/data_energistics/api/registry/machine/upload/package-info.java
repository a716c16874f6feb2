/**
 * Types in the workstation upload package are non-null unless marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.api.registry.machine.upload;

import org.jspecify.annotations.NullMarked;
