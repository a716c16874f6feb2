// Stand-in for LDLib2's @LDLRegister: registers a class under a name in one of LDLib2's registries.
package com.lowdragmc.lowdraglib2.registry.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LDLRegister {
    String name();

    String group() default "";

    String registry();
}
