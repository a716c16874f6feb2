/**
 * Makes non-null the JSpecify default for every type in this package.
 */
@NullMarked
package com.cyledex.data_energistics.client.gui.patternencoding.upload;

import org.jspecify.annotations.NullMarked;
