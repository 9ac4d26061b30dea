// A small stand-in for the LitePal library (not served by any registry), written from the app's callers.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Column options of a model field. {@code defaultValue} becomes the column's SQL DEFAULT. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * Only defaultValue is declared here; LitePal's Column also has nullable, unique and ignore.
     */
    String defaultValue() default "";
}
