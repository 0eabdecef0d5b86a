/*
 * Stand-in for the Sprinkles ORM's @Key annotation (no registry serves the library): a small
 * working replacement written for this app, see README.md.
 */
package se.emilsjolander.sprinkles.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The column is part of the primary key; rows are found by their key columns. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Key {
}
