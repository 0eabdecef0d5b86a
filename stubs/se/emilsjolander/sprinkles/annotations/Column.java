/*
 * Stand-in for the Sprinkles ORM's @Column annotation (no registry serves the library): a small
 * working replacement written for this app, see README.md.
 */
package se.emilsjolander.sprinkles.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String value();
}
