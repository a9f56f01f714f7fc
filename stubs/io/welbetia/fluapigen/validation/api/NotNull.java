/*
 * Stand-in for the maker's helper library io.welbetia.fluapigen, which cannot be had: a small
 * working replacement holding only what this library calls.
 */
package io.welbetia.fluapigen.validation.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a parameter that must not be null.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface NotNull {

    /**
     * Validates that a value is not null.
     */
    class ValidatorImpl {

        public boolean validate(Object obj) {
            return obj != null;
        }
    }
}
