package com.cyledex.data_energistics.api.entrypoint;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记 Data Energistics 插件入口类。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataEnergisticsEntrypoint {

    /**
     * 仅客户端注册入口。
     */
    boolean clientOnly() default false;

    /**
     * 使用本入口前必须全部存在的模组 id。
     */
    String[] requiredMods() default {};
}
