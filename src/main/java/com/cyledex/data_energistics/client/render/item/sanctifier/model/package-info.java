@NullMarked
package com.cyledex.data_energistics.client.render.item.sanctifier.model;

import org.jspecify.annotations.NullMarked;
