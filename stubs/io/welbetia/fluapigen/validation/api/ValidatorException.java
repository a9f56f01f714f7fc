/*
 * Stand-in for the maker's helper library io.welbetia.fluapigen, which cannot be had: a small
 * working replacement holding only what this library calls.
 */
package io.welbetia.fluapigen.validation.api;

/**
 * Thrown when a parameter of a fluent API method fails its validation.
 */
public class ValidatorException extends RuntimeException {

    public ValidatorException(String message) {
        super(message);
    }
}
