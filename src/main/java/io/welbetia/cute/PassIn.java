package io.welbetia.cute;

/**
 * The default annotation type of unit tests. The element that carries it in the compiled source
 * is passed into the unit test, unless the test names another annotation type. The default source,
 * used where a unit test gives none, holds one class annotated with it.
 */
public @interface PassIn {
}
