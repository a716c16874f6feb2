@NullMarked
package com.cyledex.data_energistics.common.terminal.player.connection;

import org.jspecify.annotations.NullMarked;
