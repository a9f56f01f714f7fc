package io.welbetia.cute;

/**
 * A test of the classes written by a compilation.
 */
public interface GeneratedClassesTest {
}
