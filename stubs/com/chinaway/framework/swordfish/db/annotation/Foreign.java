// Stand-in for the swordfish ORM's @Foreign: an entity field stored as one column holding the other entity's key.
package com.chinaway.framework.swordfish.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Foreign {
    /** Column of this table. */
    String column();

    /** Field of the referenced entity whose value the column holds. */
    String foreign();
}
