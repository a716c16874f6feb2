@NullMarked
package com.cyledex.data_energistics.common.terminal.player.session;

import org.jspecify.annotations.NullMarked;
