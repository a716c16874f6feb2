/**
 * Marks this package's types as non-null unless they are annotated as nullable.
 */
@NullMarked
package com.cyledex.data_energistics.client.hud.weapon_platform.rendering;

import org.jspecify.annotations.NullMarked;
