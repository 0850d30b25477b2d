// Stand-in for xUtils 2's @Foreign (com.lidroid.xutils): a field holding another entity, stored in
// `column` as that entity's `foreign` column value and loaded back by it.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Foreign {
    String column() default "";

    String foreign();
}
