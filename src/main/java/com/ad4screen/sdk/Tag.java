package com.ad4screen.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the view an activity shows; A4S.startActivity makes it the current "view" state.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Tag {
    /**
     * Used instead of the class's simple name. Runtime retention lets startActivity read it.
     */
    String name();
}
