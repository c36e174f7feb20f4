// A replacement for the annotation com.google.errorprone.annotations.ResultIgnorabilityUnspecified (no served error_prone_annotations release holds it), written from its callers.
package com.google.errorprone.annotations;

import static java.lang.annotation.ElementType.CONSTRUCTOR;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.CLASS;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

/** Marks a method whose result may or may not be ignored by callers: no check is made either way. */
@Documented
@Retention(CLASS)
@Target({METHOD, CONSTRUCTOR, TYPE})
public @interface ResultIgnorabilityUnspecified {
}
