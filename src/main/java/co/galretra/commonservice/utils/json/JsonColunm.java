/*
 * Runtime field annotation whose name replaces the field name as the JSON key wherever JsonUtil
 * converts.
 */
package co.galretra.commonservice.utils.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 字段在JSON中的名称 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonColunm {
    String name();
}
