/*
 * Stand-in for de.halfbit.tinymachine (not served by any registry): only what this app calls.
 */
package de.halfbit.tinymachine;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of the handler as the entry (type 0), event (type 1) or exit (type 2) handler
 * of a state.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface StateHandler {
    int state();

    int type() default 1;
}
