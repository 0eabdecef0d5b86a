/*
 * Stand-in for the Sprinkles ORM's @AutoIncrement annotation (no registry serves the library): a small
 * working replacement written for this app, see README.md.
 */
package se.emilsjolander.sprinkles.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** An INTEGER PRIMARY KEY that the database numbers; save() writes the new row id back. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AutoIncrement {
}
