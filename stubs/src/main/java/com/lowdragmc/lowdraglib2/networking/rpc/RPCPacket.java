// Stand-in for LDLib2's @RPCPacket: marks a static method as the receiver of the remote call with this id (found by
// LDLib2's annotation scan).
package com.lowdragmc.lowdraglib2.networking.rpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RPCPacket {
    String value();
}
