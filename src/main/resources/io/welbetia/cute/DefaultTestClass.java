/*
 * Empty PassIn-marked class that unit tests compile when given no source.
 */
package io.welbetia.cute;

@PassIn
public class DefaultTestClass {
}
