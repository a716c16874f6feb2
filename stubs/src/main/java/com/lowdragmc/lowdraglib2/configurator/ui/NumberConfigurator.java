// Stand-in for LDLib2's NumberConfigurator: a number field bound to a getter and a setter, kept within its range; the
// mouse wheel steps it by the wheel amount (the name, the default and the forced updates are not kept here).
package com.lowdragmc.lowdraglib2.configurator.ui;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class NumberConfigurator extends UIElement {
    private double min = -Double.MAX_VALUE;
    private double max = Double.MAX_VALUE;
    private double wheel = 1;

    public NumberConfigurator(String name, Supplier<Number> supplier, Consumer<Number> onUpdate, Number defaultValue, boolean forceUpdate) {
        addEventListener("mouseWheel", event -> {
            if (event.deltaY != 0) {
                onUpdate.accept(Math.clamp(supplier.get().doubleValue() + Math.signum(event.deltaY) * wheel, min, max));
            }
        });
    }

    public NumberConfigurator setRange(Number min, Number max) {
        this.min = min.doubleValue();
        this.max = max.doubleValue();
        return this;
    }

    public NumberConfigurator setWheel(Number wheel) {
        this.wheel = wheel.doubleValue();
        return this;
    }
}
