/*
 * Stand-in for LitePal's org.litepal.annotation.Column (LitePal is not served): the column
 * options that the app's beans set, read by org.litepal.crud.DataHandler.
 */
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /** False adds NOT NULL to the column when the table is created. */
    boolean nullable() default true;

    /** True adds UNIQUE to the column when the table is created. */
    boolean unique() default false;

    /** True keeps the field out of the table. */
    boolean ignore() default false;
}
