// Stand-in for xUtils 2's @Table (com.lidroid.xutils): names an entity's SQLite table for DbUtils.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name();

    /** SQL run once right after DbUtils creates the table. */
    String execAfterTableCreated() default "";
}
