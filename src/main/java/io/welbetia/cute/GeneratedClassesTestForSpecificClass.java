package io.welbetia.cute;

/**
 * A test of one class written by a compilation.
 */
public interface GeneratedClassesTestForSpecificClass {
}
