/*
 * Stand-in for the maker's helper library io.welbetia.fluapigen, which cannot be had: a small
 * working replacement holding only what this library calls.
 */
package io.welbetia.fluapigen.api;

/**
 * Converts a value passed to a fluent API method into the value stored in the backing bean.
 *
 * @param <SOURCE> the type passed in
 * @param <TARGET> the type returned
 */
public interface FluentApiConverter<SOURCE, TARGET> {

    TARGET convert(SOURCE source);

    /**
     * Converts a Long into an Integer. Null stays null.
     */
    class LongToIntegerConverter implements FluentApiConverter<Long, Integer> {

        @Override
        public Integer convert(Long source) {
            return source != null ? Integer.valueOf(source.intValue()) : null;
        }
    }
}
