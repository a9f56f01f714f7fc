package io.welbetia.cute;

/**
 * Common supertype of {@link UnitTest} and {@link UnitTestForTestingAnnotationProcessors}.
 */
public interface UnitTestBase {
}
