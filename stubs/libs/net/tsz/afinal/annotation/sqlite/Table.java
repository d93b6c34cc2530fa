/*
 * Stand-in for afinal's @Table annotation, written from this app's needs; not the original.
 *
 * Names the SQLite table that FinalDb stores an entity class in. Without it FinalDb uses the
 * class's simple name.
 */
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String name();
}
